package eu.tellatro.shared.model;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Pairs an image asset name with the URL of the zip it is fetched from.
 */
public class ImageAsset extends DTO {
    protected String name;
    protected String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the last segment of the URL path, without the query, as DatabaseUrl does.
     */
    public String getFileName() throws MalformedURLException {
        URL url = new URL(getUrl());
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
