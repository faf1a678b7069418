package eu.tellatro.registration.event;

import eu.tellatro.db.model.Country;

/**
 * Carries the country picked from a country list.
 */
public class SelectCountryEvent {

    private Country country;

    public SelectCountryEvent(Country country) {
        this.country = country;
    }

    public Country getCountry() {
        return country;
    }
}
