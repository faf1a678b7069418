/*
 * Describes a medical school together with its country and city. Equality and ordering look only
 * at medicalSchool, so two entries for the same school in different cities count as equal and sort
 * by school name alone.
 */
package eu.tellatro.db.model;

import eu.tellatro.shared.DatabaseItem;

import java.io.Serializable;

public class Institution implements Serializable, DatabaseItem, Comparable<Institution>
{
	protected String country;

	protected String medicalSchool;
    protected String city;

    /**
     * Leaves every field null; calling equals or compareTo on such an object throws
     * NullPointerException until medicalSchool is set.
     */
    public Institution(){}

	public Institution(String country, String medicalSchool, String city){
		this.country = country;
		this.medicalSchool = medicalSchool;
		this.city = city;
	}
    
    public String getCountry() {
		return country;
	}
    
    public void setCountry(String country) {
		this.country = country;
	}
    
    public String getMedicalSchool() {
		return medicalSchool;
	}
    
    public void setMedicalSchool(String medicalSchool) {
		this.medicalSchool = medicalSchool;
	}
    
    public String getCity() {
		return city;
	}
    
    public void setCity(String city) {
		this.city = city;
	}
    
	@Override
	public boolean equals(Object o) {
		if (o instanceof Institution) 
			return medicalSchool.equals(((Institution)o).getMedicalSchool());

		return super.equals(o);
	}

	@Override
	public int compareTo(Institution another) {
		return medicalSchool.compareTo(another.getMedicalSchool());
	}

	@Override
	public String toString() {
		return "Institution{" +
				"country='" + country + '\'' +
				", medicalSchool='" + medicalSchool + '\'' +
				", city='" + city + '\'' +
				'}';
	}
}
