package eu.tellatro.profile.model;

import eu.tellatro.shared.model.DTO;

/**
 * One leaderboard row: user name, xp and profile photo URL.
 */
public class ElementDTO extends DTO {

    protected String userName;
    protected int xp;
    protected String userPhotoURI;

    public String getUserName() {
        return userName;
    }

    public int getXp() {
        return xp;
    }

    public String getUserPhotoURI() {
        return userPhotoURI;
    }
}
