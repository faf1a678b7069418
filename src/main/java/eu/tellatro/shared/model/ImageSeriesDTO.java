package eu.tellatro.shared.model;

import java.util.List;

/**
 * A titled series of images, in display order.
 */
public class ImageSeriesDTO extends DTO {
    protected String title;
    protected List<ImageDTO> images;

    public String getTitle() {
        return title;
    }

    public List<ImageDTO> getImages() {
        return images;
    }
}
