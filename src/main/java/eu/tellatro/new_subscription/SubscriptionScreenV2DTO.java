/*
 * Holds the texts and product identifiers for a subscription screen that contrasts a free and a
 * premium list of texts and offers two purchase options, a most popular one and a regular one.
 * Every field is a plain value set through its setter and returned unchanged by its getter; no
 * method checks or derives anything, so any field that was never set is null.
 */
package eu.tellatro.new_subscription;

import eu.tellatro.shared.model.DTO;

import java.util.List;

public class SubscriptionScreenV2DTO extends DTO {

    /**
     * Fields are package-private, so code in this package can read or write them directly,
     * bypassing the accessors.
     */
    String title;
    String subTitle;

    String freeTextTitle;
    /**
     * Each list is stored as the very reference passed to its setter and returned as is, so later
     * changes to that list show through the getter.
     */
    List<String> freeTexts;

    String premiumTextTitle;
    List<String> premiumTexts;

    /**
     * Kept as plain text; nothing here checks that it is a well-formed URL.
     */
    String learnMoreUrl;

    /**
     * The most popular option has title, flag and trial texts with no regular counterpart; both
     * options share description, product id and interval text.
     */
    String mostPopularTitle;
    String mostPopularFlagText;
    String mostPopularDescription;
    /**
     * Nothing in this class ties a product id to its interval or trial text; they are independent
     * fields that the caller must keep consistent.
     */
    String mostPopularProductId;
    String mostPopularIntervalText;
    String mostPopularTrialText;

    String regularDescription;
    String regularProductId;
    String regularIntervalText;

    /**
     * Standalone text with no link to either option.
     */
    String skipText;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getFreeTextTitle() {
        return freeTextTitle;
    }

    public List<String> getFreeTexts() {
        return freeTexts;
    }

    public String getPremiumTextTitle() {
        return premiumTextTitle;
    }

    public List<String> getPremiumTexts() {
        return premiumTexts;
    }

    public String getLearnMoreUrl() {
        return learnMoreUrl;
    }

    public String getMostPopularTitle() {
        return mostPopularTitle;
    }

    public String getMostPopularFlagText() {
        return mostPopularFlagText;
    }

    public String getMostPopularDescription() {
        return mostPopularDescription;
    }

    public String getMostPopularProductId() {
        return mostPopularProductId;
    }

    public String getMostPopularIntervalText() {
        return mostPopularIntervalText;
    }

    public String getMostPopularTrialText() {
        return mostPopularTrialText;
    }

    public String getRegularDescription() {
        return regularDescription;
    }

    public String getRegularProductId() {
        return regularProductId;
    }

    public String getRegularIntervalText() {
        return regularIntervalText;
    }

    public String getSkipText() {
        return skipText;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setFreeTextTitle(String freeTextTitle) {
        this.freeTextTitle = freeTextTitle;
    }

    public void setFreeTexts(List<String> freeTexts) {
        this.freeTexts = freeTexts;
    }

    public void setPremiumTextTitle(String premiumTextTitle) {
        this.premiumTextTitle = premiumTextTitle;
    }

    public void setPremiumTexts(List<String> premiumTexts) {
        this.premiumTexts = premiumTexts;
    }

    public void setLearnMoreUrl(String learnMoreUrl) {
        this.learnMoreUrl = learnMoreUrl;
    }

    public void setMostPopularTitle(String mostPopularTitle) {
        this.mostPopularTitle = mostPopularTitle;
    }

    public void setMostPopularFlagText(String mostPopularFlagText) {
        this.mostPopularFlagText = mostPopularFlagText;
    }

    public void setMostPopularDescription(String mostPopularDescription) {
        this.mostPopularDescription = mostPopularDescription;
    }

    public void setMostPopularProductId(String mostPopularProductId) {
        this.mostPopularProductId = mostPopularProductId;
    }

    public void setMostPopularIntervalText(String mostPopularIntervalText) {
        this.mostPopularIntervalText = mostPopularIntervalText;
    }

    public void setMostPopularTrialText(String mostPopularTrialText) {
        this.mostPopularTrialText = mostPopularTrialText;
    }

    public void setRegularDescription(String regularDescription) {
        this.regularDescription = regularDescription;
    }

    public void setRegularProductId(String regularProductId) {
        this.regularProductId = regularProductId;
    }

    public void setRegularIntervalText(String regularIntervalText) {
        this.regularIntervalText = regularIntervalText;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }
}
