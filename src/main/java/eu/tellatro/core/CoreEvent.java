package eu.tellatro.core;

/**
 * Core Event class, posted on the EventBus
 */
public class CoreEvent {
}
