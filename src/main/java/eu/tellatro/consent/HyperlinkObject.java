package eu.tellatro.consent;

/**
 * One link found by HyperlinkHandler: its text's place in the final string and its URL.
 */
public class HyperlinkObject {

    private String text;
    private int startIndex;
    private int length;
    private String url;

    public HyperlinkObject(String text, int startIndex, int length, String url) {
        this.text = text;
        this.startIndex = startIndex;
        this.length = length;
        this.url = url;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Exclusive end, as span ranges take it.
     */
    public int getEndIndex() {
        return startIndex + length;
    }

    public String getUrl() {
        return url;
    }
}
