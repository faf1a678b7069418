/*
 * Lets callers show text on the fab label or hide it.
 */
package eu.tellatro.practice.model;

public interface FabLabelController {

    void setFabLabel( String text);
    void hideFabLabel();

}
