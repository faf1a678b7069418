/*
 * Lets a pager tell one indicator view whether its page is the selected one.
 */
package eu.tellatro.subscription;

public interface InfinitePagerListener {
    void setIndicatorSelected(boolean selected);
}
