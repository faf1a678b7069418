/*
 * An empty model class with no fields or behaviour.
 */
package eu.tellatro.markdown.model;

public class OrderInfoVM {
}
