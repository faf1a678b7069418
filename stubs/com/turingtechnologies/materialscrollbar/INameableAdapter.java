package com.turingtechnologies.materialscrollbar;

/**
 * Stand-in for the MaterialScrollBar adapter interface: gives {@link DragScrollBar} the letter its
 * indicator shows for an item.
 */
public interface INameableAdapter {

    Character getCharacterForElement(int element);
}
