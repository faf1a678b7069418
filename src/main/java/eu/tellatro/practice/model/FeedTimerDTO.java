/*
 * Holds a feed timer entry with its texts and card styling, and can turn it into a
 * DiagnosticTestResultDTO of category "feed". alertAt and serverTime are stored as strings and
 * parsed into UTC Dates on each getter call, returning null when unset or unparseable.
 * getFakeDiagnosticTestResult copies icon, order, colours, font weight, border and shadow into the
 * new result and links it back to this timer.
 */
package eu.tellatro.practice.model;

import eu.tellatro.shared.model.DTO;
import eu.tellatro.shared.model.DiagnosticTestDTO;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedTimerDTO extends DTO {

    protected String id;
    protected String icon;
    /**
     * Used as the result index in getFakeDiagnosticTestResult.
     */
    protected Double order;
    /**
     * Expected as a UTC timestamp with millisecond precision and a literal trailing Z, matching
     * the pattern in the getters.
     */
    protected String alertAt;
    protected String serverTime;
    protected Double timeToleranceInSeconds;
    protected String countdownText;
    protected String finishedText;
    protected String errorText;
    protected String backgroundColor;
    protected String textColor;
    /**
     * Defaults apply when no setter is called: normal weight and enabled.
     */
    protected boolean boldFont =  false;
    protected boolean isEnabled = true;
    protected CardBorderDTO border;
    protected CardShadowDTO shadow;

    /**
     * Getters
     */

    public String getId() { return id; }
    public String getIcon() { return icon; }
    public Double getOrder() { return order; }
    public Date getAlertAt() {
        // A new formatter is built per call, so no formatter state is shared between threads.
        TimeZone utc = TimeZone.getTimeZone( "UTC");
        SimpleDateFormat dateFormat =
                new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone( utc);
        Date date = null;
        // An unset value returns null without parsing.
        if ( alertAt == null) return null;
        try {
            // A ParseException is printed and null returned; since the Z is a literal, the text is
            // always read as UTC, and parse(String) may ignore trailing text after a match.
            date = dateFormat.parse( alertAt);
        } catch ( ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * Same parsing rules and null results as getAlertAt.
     */
    public Date getServerTime() {
        TimeZone utc = TimeZone.getTimeZone( "UTC");
        SimpleDateFormat dateFormat =
                new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone( utc);
        Date date = null;
        if ( serverTime == null) return null;
        try {
            date = dateFormat.parse( serverTime);
        } catch ( ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    public Double getTimeToleranceInSeconds() { return timeToleranceInSeconds; }
    public String getCountdownText() { return countdownText; }
    public String getFinishedText() { return finishedText; }
    public String getErrorText() { return errorText; }

    /**
     * Setters
     */

    public void setId( String id) { this.id = id; }
    public void setIcon( String icon) { this.icon = icon; }
    public void setOrder( Double order) { this.order = order; }
    public void setAlertAt( String alertAt) { this.alertAt = alertAt; }
    public void setServerTime( String serverTime) { this.serverTime = serverTime; }
    public void setTimeToleranceInSeconds( Double timeToleranceInSeconds) {
        this.timeToleranceInSeconds = timeToleranceInSeconds;
    }
    public void setCountdownText( String countdownText) {
        this.countdownText = countdownText;
    }
    public void setFinishedText( String finishedText) { this.finishedText = finishedText; }
    public void setErrorText( String errorText) { this.errorText = errorText; }

    public String getBackgroundColor() { return this.backgroundColor; }

    public void setBackgroundColor( String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() { return this.textColor; }

    public void setTextColor( String textColor) {
        this.textColor = textColor;
    }

    public boolean isBoldFont() {
        return boldFont;
    }

    public void setBoldFont(boolean boldFont) {
        this.boldFont = boldFont;
    }

    public boolean isEnabled() { return isEnabled; }

    /**
     * Writes the isEnabled field read by isEnabled().
     */
    public void setEnabled(boolean enabled) { isEnabled = enabled; }

    public CardBorderDTO getBorder() {
        return border;
    }

    public void setBorder(CardBorderDTO border) {
        this.border = border;
    }

    public CardShadowDTO getShadow() {
        return shadow;
    }

    public void setShadow(CardShadowDTO shadow) {
        this.shadow = shadow;
    }

    /**
     * Builds fresh result and test objects on each call; the raw alertAt string, not the parsed
     * Date, becomes the display name of both.
     */
    public DiagnosticTestResultDTO getFakeDiagnosticTestResult() {
        DiagnosticTestResultDTO dummyResult = new DiagnosticTestResultDTO();
        DiagnosticTestDTO dummyTest = new DiagnosticTestDTO();
        dummyTest.setIcon( this.getIcon());
        dummyTest.setDisplayName( this.alertAt);
        // The fixed category "feed" sets this result apart from real test results.
        dummyTest.setCategory( "feed");
        dummyResult.setDiagnosticTest( dummyTest);
        dummyResult.setDisplayName( this.alertAt);
        // This timer itself, and its border and shadow objects, are passed as they are, not copied
        // here.
        dummyResult.setFeedTimer( this);
        dummyResult.setIndex( this.getOrder());
        dummyResult.setBackgroundColor( this.getBackgroundColor());
        dummyResult.setTextColor( this.getTextColor());
        dummyResult.setBoldFont( this.isBoldFont());
        dummyResult.setBorder( this.getBorder());
        dummyResult.setShadow( this.getShadow());

        return dummyResult;
    }

}
