package eu.tellatro.practice.model;

import eu.tellatro.shared.model.DTO;

/**
 * A card border: its colour as a "#RRGGBB" string and its width in dp.
 */
public class CardBorderDTO extends DTO {

    protected String color;
    protected float width;

    public String getColor() { return color; }

    public float getWidth() { return width; }

}
