/*
 * Base for the tree entries the app shows and orders (diagnoses, lab groups, lab items,
 * order-sheet entries), linked to their parent through parentId. Identity rests only on id: equals
 * and compareTo both use it, so two entries with the same id match and sort together whatever
 * their name or cost. getOrderId returns id unless a subclass overrides it. The ordered and
 * disabled flags are the only fields meant to change after loading apart from the plain setters.
 */
package eu.tellatro.db.model;

import eu.tellatro.shared.DatabaseItem;

import java.io.Serializable;

public abstract class Examination implements Serializable, DatabaseItem, Comparable<Examination> 
{
	protected String id;
	protected String displayName;
	protected String parentId;
	protected String descriptionText;
	protected double cost;
	/**
	 * The start and end times have getters but no setters, so only the constructors set them.
	 */
	protected double timeStart;
	protected double timeEnd;
	protected boolean isAlreadyOrdered = false;
	protected boolean isDisabled = false;

	public Examination(){}
	public Examination(String id, String displayName, String parentId)
	{
		this.id = id;
		this.displayName = displayName;
		this.parentId = parentId;
	}

	public Examination(String id, String displayName, String parentId, String descriptionText, double cost, double timeStart, double timeEnd)
	{
		this.id = id;
		this.displayName = displayName;
		this.parentId = parentId;
		this.descriptionText = descriptionText;
		this.cost = cost;
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getDescriptionText() {
		return descriptionText;
	}
	
	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public double getCost() {
		return cost;
	}

	public double getTimeStart() {
		return timeStart;
	}
	
	public double getTimeEnd() {
		return timeEnd;
	}
	
	public boolean isAlreadyOrdered() {
		return isAlreadyOrdered;
	}
	
	public void setAlreadyOrdered(boolean alreadyOrdered) {
		this.isAlreadyOrdered = alreadyOrdered;
	}
	
	public boolean isDisabled() {
		return isDisabled;
	}
	
	public void setDisabled(boolean disabled) {
		this.isDisabled = disabled;
	}

	/**
	 * Gives the key used when the entry is ordered; LaboratoryItem replaces it with its internal
	 * name.
	 */
	public String getOrderId(){
		return getId();
	}

	/**
	 * Compares ids only, so a null id here throws NullPointerException; any non-Examination
	 * argument falls back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Examination)
			return id.equals(((Examination)o).getId());
			
		return super.equals(o);
	}

	/**
	 * Plain string comparison of ids, so "10" sorts before "9".
	 */
	@Override
	public int compareTo(Examination another) {
		return this.id.compareTo(another.getId());
	}
}
