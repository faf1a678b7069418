/*
 * Names the databases the app reads. Gson maps each constant to the name in its annotation, for
 * example DIAGNOSTIC_TESTS to "DiagnosticTests".
 */
package eu.tellatro.db.model;

import com.google.gson.annotations.SerializedName;

public enum DatabaseName {
	@SerializedName("Diagnoses") DIAGNOSES,
	@SerializedName("DiagnosticTests") DIAGNOSTIC_TESTS,
	@SerializedName("Referrals") REFERRALS,
	@SerializedName("SpecializationsForProfile") SPECIALIZATIONS_FOR_PROFILE,
	@SerializedName("CountriesAndInstitutions") COUNTRIES_AND_INSTITUTIONS
}
