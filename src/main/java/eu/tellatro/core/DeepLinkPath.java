/*
 * Holds the URI paths that NavigationModule.processDeepLink compares against a link's path. The
 * comparison is exact and case-sensitive, so a trailing slash or a different case matches none of
 * them.
 */
package eu.tellatro.core;

/**
 * Paths of the deeplinks handled by NavigationModule.
 */

public class DeepLinkPath {
    /**
     * These values serve as switch case labels, so they must stay compile-time constants and must
     * all differ.
     */
    public final static String LEADERBOARD = "/mainScreen/profile/leaderboard";
    public final static String ACHIEVEMENTS = "/mainScreen/profile/achievements";
    /**
     * LOGIN, EDIT_PROFILE and SUBSCRIBE share the settings prefix. Because the whole path is
     * compared, a shared prefix never causes a false match.
     */
    public final static String LOGIN = "/mainScreen/practice/settings/login";
    public final static String EDIT_PROFILE_RELOGIN = "/edit_profile_relogin";
    public final static String RELOGIN = "/relogin";
    public final static String INVITEFRIENDS = "/inviteFriends";
    public final static String CHALLENGE = "/mainScreen/challenge";
    public final static String SOLVED_PATIENTS = "/profile/solvedPatients";
    public final static String OPEN_SOLVED_PATIENT = "/profile/solvedPatients/open";
    /**
     * This path and HIGHLIGHT_CONCRETE_SPECIALIZATION use different prefixes yet both concern
     * specializations. The first opens a patient, the second only highlights.
     */
    public final static String OPEN_CONCRETE_SPECIALIZATION = "/nextPatient";
    public final static String HIGHLIGHT_CONCRETE_SPECIALIZATION = "/mainScreen/practice";
    public final static String PROFILE = "/mainScreen/profile";
    public final static String EDIT_PROFILE = "/mainScreen/practice/settings/editProfile";
    public final static String PASSWORD_RESET = "/resetPassword";
    public final static String VERIFY_EMAIL = "/emailVerification";
    public final static String SETTINGS = "/mainScreen/practice/settings";
    public final static String REPORTS = "/reports";
    public final static String SUBSCRIBE = "/mainScreen/practice/settings/subscribe";
}
