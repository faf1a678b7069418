package eu.tellatro.practice.event;

import eu.tellatro.shared.model.FeedDTO;

/**
 * Carries the feed returned by the latest feed load.
 */
public class FeedRefreshedEvent {

    private FeedDTO feed;

    public FeedRefreshedEvent(FeedDTO feed) {
        this.feed = feed;
    }

    public FeedDTO getFeed() {
        return feed;
    }
}
