/*
 * Empty marker event with no fields; receivers react to its type alone.
 */
package eu.tellatro.question.event;

public class QuestionSkipEvent { }
