/*
 * Empty model class with no state and one no-argument constructor.
 */
package eu.tellatro.card.model;

public class ImageResultVM {

	public ImageResultVM() {

	}
}
