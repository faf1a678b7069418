/*
 * Carries a card's shadow elevation; the setter takes an int, which is widened into the float
 * field.
 */
package eu.tellatro.practice.model;

import eu.tellatro.shared.model.DTO;

public class CardShadowDTO extends DTO {

    protected float elevation;

    /**
     * Getters
     */

    public float getElevation() { return elevation; }

    /**
     * Setters
     */

    public void setElevation( int elevation) { this.elevation = elevation; }

}
