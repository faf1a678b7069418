/*
 * A grouping node of the laboratory tree. isOrderable, false unless set, tells whether the group
 * itself can be ordered, and toString shows only the display name.
 */
package eu.tellatro.db.model;

public class LaboratoryGroup extends Examination 
{
	protected boolean isOrderable = false;


	public LaboratoryGroup(){}

	public LaboratoryGroup(String id, String displayName, String parentId)
	{
		super(id, displayName, parentId);
	}
	
	public boolean isOrderable() {
		return isOrderable;
	}
	
	public void setOrderable(boolean orderable) {
		this.isOrderable = orderable;
	}

	@Override
	public String toString() {
		return "LaboratoryGroup{" +
				"" + displayName +
				'}';
	}
}
