/*
 * Callback for finished database loads: either a list of items tagged with an ItemType, or the
 * exception that stopped the load.
 */
package eu.tellatro.shared;

import java.util.List;

public interface DatabaseHandler {

    public void databaseReady(List<? extends DatabaseItem> countryDTOList, ItemType itemType);

    public void handleDatabaseError(Exception e);

    public enum ItemType {
        COUNTRY,
        INSTITUTION,
        USER_SPECIALIZATION,
        REFERRAL,
        EXAMINATION,
        DIAGNOSE
    }
}
