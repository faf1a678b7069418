/*
 * A single laboratory test that adds an internal name, an age range and a gender to the shared
 * examination fields.
 */
package eu.tellatro.db.model;

public class LaboratoryItem extends Examination
{
	protected String internalName;
	protected int minAge;
	protected int maxAge;
	protected String gender;

	public LaboratoryItem(){}

	/**
	 * Maps the arguments onto the inherited fields: examinationText becomes the description,
	 * timeMin and timeMax the start and end times, and orderId is stored as internalName.
	 */
	public LaboratoryItem(String id, String displayName, String parentId, String examinationText, String orderId, double cost, double timeMin, double timeMax, int minAge, int maxAge, String gender)
	{
		super(id, displayName, parentId);
		this.descriptionText = examinationText;
		this.internalName = orderId;
		this.cost = cost;
		this.timeStart = timeMin;
		this.timeEnd = timeMax;
		this.minAge = minAge;
		this.maxAge = maxAge;
		this.gender = gender;
	}
	
	public String getInternalName() {
		return internalName;
	}
	
	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}
	
	public int getMinAge() {
		return minAge;
	}
	
	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}
	
	public int getMaxAge() {
		return maxAge;
	}
	
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Orders use internalName, the orderId given to the constructor, while equals and compareTo
	 * still go by id.
	 */
	@Override
	public String getOrderId() {
		return internalName;
	}

	@Override
	public String toString() {
		return "LaboratoryItem{" +
				"" + displayName +
				'}';
	}
}
