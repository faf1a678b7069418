package eu.tellatro.practice.event;

/**
 * Carries the measured height, in pixels, of the first row of a result list.
 */
public class RecycleViewReadyEvent {

    private int height;

    public RecycleViewReadyEvent(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
