/*
 * Pairs a DatabaseName with the URL it is fetched from, and derives a file name from that URL's
 * path.
 */
package eu.tellatro.shared.model;

import eu.tellatro.db.model.DatabaseName;

import java.net.MalformedURLException;
import java.net.URL;

public class DatabaseUrl extends DTO {
    protected DatabaseName name;
    protected String url;

    public DatabaseUrl() {
    }

    public DatabaseUrl(DatabaseName name, String url) {
        this.name = name;
        this.url = url;
    }

    public DatabaseName getName() {
        return name;
    }

    public void setName(DatabaseName name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the last path segment. For example, the path "/files/data.sqlite" gives
     * "data.sqlite". The query is excluded, and a path ending in "/" gives an empty string. Throws
     * MalformedURLException when the stored string does not parse.
     */
    public String getFileName() throws MalformedURLException {
        URL url = new URL(getUrl());
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
