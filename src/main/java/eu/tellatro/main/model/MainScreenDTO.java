/*
 * Holds the top-level data for the main screen: one sub-object per screen (practice, challenges,
 * profile, reports), tooltips, events to log and a screen title. ReportsFragment reads the reports
 * part through getReportsScreen() in its bind(). addMockTooltip appends a test tooltip, creating
 * the tooltip list first if needed. The other accessors pass values through unchanged.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;
import eu.tellatro.shared.model.TooltipButtonDTO;
import eu.tellatro.shared.model.TooltipsDTO;

import java.util.ArrayList;

public class MainScreenDTO extends DTO {
    protected PracticeScreenDTO practiceScreen;
    protected ChallangesScreenDTO challangesScreen;
    protected ProfileScreenDTO profileScreen;
    /**
     * Null until set, or until addMockTooltip creates it.
     */
    protected ArrayList<TooltipsDTO> tooltips;
    protected ArrayList<EventsToLogDTO> eventsToLog;

    protected ReportsScreenDTO reportsScreen;

    protected String screenTitle;

    public MainScreenDTO() {
    }

    /**
     * Sets only the three screens; reports, tooltips, events and title remain null.
     */
    public MainScreenDTO(PracticeScreenDTO practiceScreen, ChallangesScreenDTO challangesScreen, ProfileScreenDTO profileScreen) {
        this.practiceScreen = practiceScreen;
        this.challangesScreen = challangesScreen;
        this.profileScreen = profileScreen;
    }

    public PracticeScreenDTO getPracticeScreen() {
        return practiceScreen;
    }

    public void setPracticeScreen(PracticeScreenDTO practiceScreen) {
        this.practiceScreen = practiceScreen;
    }

    public ChallangesScreenDTO getChallangesScreen() {
        return challangesScreen;
    }

    public void setChallangesScreen(ChallangesScreenDTO challangesScreen) {
        this.challangesScreen = challangesScreen;
    }

    public ProfileScreenDTO getProfileScreen() {
        return profileScreen;
    }

    public void setProfileScreen(ProfileScreenDTO profileScreen) {
        this.profileScreen = profileScreen;
    }

    public ArrayList<TooltipsDTO> getTooltips() {
        return tooltips;
    }

    public void setTooltips(ArrayList<TooltipsDTO> tooltips) {
        this.tooltips = tooltips;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public ArrayList<EventsToLogDTO> getEventsToLog() {
        return eventsToLog;
    }

    public void setEventsToLog(ArrayList<EventsToLogDTO> eventsToLog) {
        this.eventsToLog = eventsToLog;
    }

    public ReportsScreenDTO getReportsScreen() {
        return reportsScreen;
    }

    public void setReportsScreen(ReportsScreenDTO reportsScreen) {
        this.reportsScreen = reportsScreen;
    }

    public void addMockTooltip(String title, String text) {
        // Lazy creation lets the first mock tooltip work even when no tooltips were received.
        // Later calls append to the same list, so two calls give two entries.
        if (tooltips == null) {
            tooltips = new ArrayList<>();
        }
        // The text argument fills the first two constructor positions and title the third, with
        // fixed remaining values. It adds two buttons with actions DISMISS and PERFORM_ACTION,
        // labelled "Dismiss" and "Open".
        tooltips.add(new TooltipsDTO(text, text, title, "1", "This is a mock tip", "Lorem Ipsum",
                new TooltipButtonDTO(TooltipButtonDTO.Action.DISMISS, "Dismiss"),
                new TooltipButtonDTO(TooltipButtonDTO.Action.PERFORM_ACTION, "Open")));
    }
}
