package eu.tellatro.practice.event;

/**
 * Marker event with no payload; asks the feed to load again.
 */
public class RefreshFeedEvent {
}
