/*
 * Describes a banner as text, two color strings and an opacity, each held as given and returned by
 * its getter.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

public class SpecializationBannerDTO extends DTO {

	/**
	 * Colors are kept as strings and are never parsed here.
	 */
	protected String backgroundColor;
	protected String foregroundColor;
	/**
	 * The only field with a non-default start value: it begins at 1.0, while the strings begin as
	 * null.
	 */
	protected double opacity = 1;
	protected String text;

	public String getText() {
		return text;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getForegroundColor() {
		return foregroundColor;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setForegroundColor(String foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

}
