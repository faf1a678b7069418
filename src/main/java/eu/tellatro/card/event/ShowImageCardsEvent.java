/*
 * Event carrying an image series to show; the series is set by the constructor and exposed through
 * its getter, with no setter.
 */
package eu.tellatro.card.event;

import eu.tellatro.shared.model.ImageSeriesDTO;

public class ShowImageCardsEvent {
    private ImageSeriesDTO imageSeries;
    public ShowImageCardsEvent(ImageSeriesDTO imageSeries) {
        this.imageSeries = imageSeries;
    }

    public ImageSeriesDTO getImageSeries() {
        return imageSeries;
    }

}
