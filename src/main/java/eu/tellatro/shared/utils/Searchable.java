/*
 * Declares no methods and serves only as a type tag for classes that implement it.
 */
package eu.tellatro.shared.utils;

public interface Searchable {
}
