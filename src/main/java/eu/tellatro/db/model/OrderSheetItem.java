/*
 * A plain order-sheet entry with nothing beyond the id, name and parent it inherits.
 */
package eu.tellatro.db.model;

public class OrderSheetItem extends Examination
{
	public OrderSheetItem(String id, String displayName, String parentId)
	{
		super(id, displayName, parentId);
	}
}
