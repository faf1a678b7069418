/*
 * Declares an empty class with no fields or methods, so only its type carries meaning.
 */
package eu.tellatro.feedback.event;

public class LevelUpEvent {
}
