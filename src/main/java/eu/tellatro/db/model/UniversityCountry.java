package eu.tellatro.db.model;

/**
 * An institution row read only for its country, when countries are listed from the institutions
 * table.
 */
public class UniversityCountry extends Institution
{
	public UniversityCountry(String country, String medicalSchool, String city){
		super(country, medicalSchool, city);
	}
}
