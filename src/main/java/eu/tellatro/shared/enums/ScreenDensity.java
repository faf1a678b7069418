package eu.tellatro.shared.enums;

/**
 * Android screen density buckets. Each names the folder that holds its images, as in drawable
 * folders.
 */
public enum ScreenDensity {
    MDPI("mdpi"),
    HDPI("hdpi"),
    XHDPI("xhdpi"),
    XXHDPI("xxhdpi"),
    XXXHDPI("xxxhdpi");

    protected String drawableDensity;

    ScreenDensity(String drawableDensity) {
        this.drawableDensity = drawableDensity;
    }

    public String getDrawableDensity() {
        return drawableDensity;
    }
}
