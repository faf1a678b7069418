/*
 * Marker interface with no members, shared by the item types that DatabaseHandler delivers.
 */
package eu.tellatro.shared;

public interface DatabaseItem {
}
