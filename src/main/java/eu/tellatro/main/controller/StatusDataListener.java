/*
 * Callback that receives a MainScreenDTO status object through bind.
 */
package eu.tellatro.main.controller;

import eu.tellatro.main.model.MainScreenDTO;

public interface StatusDataListener {

    void bind(MainScreenDTO dto);

}
