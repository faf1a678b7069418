package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

/**
 * The user's name and profile photo URL as shown in headers.
 */
public class UserBadgeDTO extends DTO {

	protected String firstName;
	protected String lastName;
	protected String userPhotoURI;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserPhotoURI() {
		return userPhotoURI;
	}
}
