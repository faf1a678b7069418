/*
 * Holds one entry of the diagnosis tree: an Examination with a title, a code, a count of child
 * entries and optional see and see-also references. Together these decide whether the entry can be
 * opened further.
 */
package eu.tellatro.db.model;

public class Diagnoses extends Examination
{
	public enum Detail{
		SEE, SEE_ALSO
	}

	protected String title;
	protected String code;
	protected int subElementCounter;

	protected String see;
	protected String seeAlso;
	
	protected Detail detail;
	
	public Diagnoses(String id, String title, String parentId){
		super(id, title, parentId);
	}

	/**
	 * The second argument becomes the inherited display name, the displayName argument goes into
	 * title, and subBranchCounter goes into code.
	 */
	public Diagnoses(String id, String title, String parentId, String displayName, String subBranchCounter){
		super(id, title, parentId);
		this.title = displayName;
		this.code = subBranchCounter;
	}

	/**
	 * Sets every field itself rather than through the parent constructor. subBranchCounter must be
	 * decimal text such as "3"; null or non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public Diagnoses(String id, String displayName, String parentId, String title, String code, String subBranchCounter,
			String see, String seeAlso) {
		super();
		this.title = title;
		this.code = code;
		this.displayName = displayName;
		this.subElementCounter= Integer.parseInt(subBranchCounter);
		this.see = see;
		this.seeAlso = seeAlso;
		this.id = id;
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "Diagnoses{" +
				"title='" + title + '\'' +
				'}';
	}

	public int getSubElementCounter() {
		return subElementCounter;
	}

	public void setSubElementCounter(int subElementCounter) {
		this.subElementCounter = subElementCounter;
	}


	/**
	 * True when there is at least one child or either reference is set; a counter of 0 with see
	 * set still returns true.
	 */
	public boolean hasSubItems(){
		return this.subElementCounter > 0 || this.see != null || seeAlso != null;
	}

	public String getSee() {
		return see;
	}

	public String getSeeAlso() {
		return seeAlso;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

}
