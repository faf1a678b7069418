/*
 * Callback for the OK action on a diagnostic result, Serializable so it can be stored in a
 * fragment argument Bundle.
 */
package eu.tellatro.card.controller;

import java.io.Serializable;

public interface DiagnosticResultClickListener extends Serializable{

    void okClickListener();

}
