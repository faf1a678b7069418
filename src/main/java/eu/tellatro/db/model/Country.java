package eu.tellatro.db.model;

import eu.tellatro.shared.DatabaseItem;

import java.io.Serializable;

/**
 * A country row: its code and name. Ordering uses the name only.
 */
public class Country implements Serializable, DatabaseItem, Comparable<Country>
{
	protected String code;
	protected String country;

	public Country(){}

	public Country(String code, String country){
		this.code = code;
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public int compareTo(Country another) {
		return country.compareTo(another.getCountry());
	}
}
