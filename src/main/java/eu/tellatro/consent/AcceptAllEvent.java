/*
 * Payload-free event; ConsentElementView handles it by moving its bound control to the accept
 * value.
 */
package eu.tellatro.consent;

import eu.tellatro.core.CoreEvent;

public class AcceptAllEvent extends CoreEvent {
}
