/*
 * Event carrying the ImageDTO that was selected; the image is set once in the constructor and has
 * no setter.
 */
package eu.tellatro.card.event;

import eu.tellatro.shared.model.ImageDTO;

public class ImageSelectedEvent {

    private ImageDTO image;

    public ImageSelectedEvent(ImageDTO image) {
        this.image = image;
    }

    public ImageDTO getImage() {
        return image;
    }
}
