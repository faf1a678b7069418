/*
 * Holds one leaderboard row: user name, total XP and an optional photo URI, all set at
 * construction.
 */
package eu.tellatro.profile.model;

public class LeaderBoardItemVM {

    protected String userName;
    protected int totalXP;
    protected String photoUri;

    public LeaderBoardItemVM(String userName, int totalXP, String photoUri) {
        this.userName = userName;
        this.totalXP = totalXP;
        this.photoUri = photoUri;
    }

    /**
     * Leaves photoUri null, so readers must handle a missing photo.
     */
    public LeaderBoardItemVM(String userName, int totalXP) {
        this.userName = userName;
        this.totalXP = totalXP;
    }

    public String getUserName() {
        return userName;
    }

    public int getTotalXP() {
        return totalXP;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
