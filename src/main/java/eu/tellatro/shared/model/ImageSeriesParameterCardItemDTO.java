package eu.tellatro.shared.model;

/**
 * A card item that opens an image series, shown with a name and description.
 */
public class ImageSeriesParameterCardItemDTO extends ParameterCardItemDTO {
    protected String description;
    protected ImageSeriesDTO imageSeries;
    protected boolean isHighlighted;

    public String getDescription() {
        return description;
    }

    public ImageSeriesDTO getImageSeries() {
        return imageSeries;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }
}
