/*
 * Callback contract that receives one boolean each time a visibility state changes.
 */
package eu.tellatro.shared.controller;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
