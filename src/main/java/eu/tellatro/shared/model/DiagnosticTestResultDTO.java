/*
 * Carries one entry of a diagnostic test feed. Each entry has a name, time and cost, a negative
 * flag, and attached images, parameter items and cards. It also holds the test it belongs to and
 * display styling such as colors, bold font, enabled state, info text, border and shadow. Entries
 * nest through subItems into a tree of results. The two has-methods tell a renderer whether an
 * entry opens into further content. toString prints the content fields but not index, subItems,
 * the timer or any styling.
 */
package eu.tellatro.shared.model;

import eu.tellatro.practice.model.CardBorderDTO;
import eu.tellatro.practice.model.CardShadowDTO;
import eu.tellatro.practice.model.FeedTimerDTO;

import java.util.List;

public class DiagnosticTestResultDTO extends DTO {
    protected String displayName;
    /**
     * Neither constructor sets this, so it stays 0.0 unless setIndex or deserialization fills it.
     */
    protected double index;
    protected float time;
    protected CurrencyValueDTO cost;
    protected boolean isNegative;
    protected List<ImageDTO> images;
    protected List<NumericalParameterCardItemDTO> numericalParameters;
    protected List<NominalParameterCardItemDTO> nominalParameters;
    /**
     * Each card may hold its own nested CardDTO tree, which adds depth beyond subItems.
     */
    protected List<CardDTO> cards;

    protected DiagnosticTestDTO diagnosticTest;
    /**
     * Children of the same type, so results form a tree. hasSubItems and hasCardSubItems both
     * treat a null list and an empty list the same way.
     */
    protected List<DiagnosticTestResultDTO> subItems;

    protected FeedTimerDTO feedTimer;
    /**
     * Colors are kept as raw strings and are neither parsed nor checked here.
     */
    protected String backgroundColor;
    protected String textColor;

    /**
     * These initializers run whenever a constructor runs. Gson uses the no-arg constructor, so
     * isEnabled stays true and boldFont false when the JSON omits them.
     */
    protected boolean boldFont = false;
    protected boolean isEnabled = true;

    protected String infoText;
    protected String infoTextColor;
    protected String infoTextBackgroundColor;
    protected CardBorderDTO border;
    protected CardShadowDTO shadow;


    public DiagnosticTestResultDTO() {
    }

    /**
     * Sets the content fields only. index, subItems, feedTimer and all styling keep their
     * defaults, so the entry starts enabled and not bold.
     */
    public DiagnosticTestResultDTO(String displayName, float time, CurrencyValueDTO cost, boolean isNegative, List<ImageDTO> images, List<NumericalParameterCardItemDTO> numericalParameters, List<NominalParameterCardItemDTO> nominalParameters, List<CardDTO> cards, DiagnosticTestDTO diagnosticTest) {
        this.displayName = displayName;
        this.time = time;
        this.cost = cost;
        this.isNegative = isNegative;
        this.images = images;
        this.numericalParameters = numericalParameters;
        this.nominalParameters = nominalParameters;
        this.cards = cards;
        this.diagnosticTest = diagnosticTest;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public CurrencyValueDTO getCost() {
        return cost;
    }

    public void setCost(CurrencyValueDTO cost) {
        this.cost = cost;
    }

    public boolean isNegative() {
        return isNegative;
    }

    public void setNegative(boolean negative) {
        isNegative = negative;
    }

    public List<ImageDTO> getImages() {
        return images;
    }

    public void setImages(List<ImageDTO> images) {
        this.images = images;
    }

    public List<NumericalParameterCardItemDTO> getNumericalParameters() {
        return numericalParameters;
    }

    public void setNumericalParameters(List<NumericalParameterCardItemDTO> numericalParameters) {
        this.numericalParameters = numericalParameters;
    }

    public List<NominalParameterCardItemDTO> getNominalParameters() {
        return nominalParameters;
    }

    public void setNominalParameters(List<NominalParameterCardItemDTO> nominalParameters) {
        this.nominalParameters = nominalParameters;
    }

    public List<CardDTO> getCards() {
        return cards;
    }

    public void setCards(List<CardDTO> cards) {
        this.cards = cards;
    }

    public DiagnosticTestDTO getDiagnosticTest() {
        return diagnosticTest;
    }

    public void setDiagnosticTest(DiagnosticTestDTO diagnosticTest) {
        this.diagnosticTest = diagnosticTest;
    }

    public List<DiagnosticTestResultDTO> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<DiagnosticTestResultDTO> subItems) {
        this.subItems = subItems;
    }

    /**
     * Returns true when any one of subItems, numericalParameters, nominalParameters or cards has
     * an element; images alone do not count. Example: with null subItems and a single nominal
     * parameter, this gives true while hasSubItems gives false.
     */
    public boolean hasCardSubItems() {
        return ((this.subItems != null && this.subItems.size() > 0) ||
                (this.getNumericalParameters() != null && !this.getNumericalParameters().isEmpty()) ||
                (this.getNominalParameters() != null && !this.getNominalParameters().isEmpty()) ||
                (this.getCards() != null && !this.getCards().isEmpty()));
    }

    /**
     * Looks only at subItems, unlike hasCardSubItems, which also counts parameters and cards.
     */
    public boolean hasSubItems() {
        return this.subItems != null && this.subItems.size() > 0;
    }

    public FeedTimerDTO getFeedTimer() {
        return feedTimer;
    }

    public double getIndex() {
        return index;
    }

    public void setFeedTimer(FeedTimerDTO feedTimer) {
        this.feedTimer = feedTimer;
    }

    public void setIndex(double index) {
        this.index = index;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public boolean isBoldFont() {
        return boldFont;
    }

    public void setBoldFont(boolean boldFont) {
        this.boldFont = boldFont;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getInfoTextColor() {
        return infoTextColor;
    }

    public String getInfoTextBackgroundColor() {
        return infoTextBackgroundColor;
    }

    public void setInfoText(String n) {
        this.infoText = n;
    }

    public void setInfoTextColor(String n) {
        this.infoTextColor = n;
    }

    public void setInfoTextBackgroundColor(String n) {
        this.infoTextBackgroundColor = n;
    }

    public CardBorderDTO getBorder() {
        return border;
    }

    public void setBorder(CardBorderDTO n) {
        this.border = n;
    }

    public CardShadowDTO getShadow() {
        return shadow;
    }

    public void setShadow(CardShadowDTO n) {
        this.shadow = n;
    }

    @Override
    public String toString() {
        return "DiagnosticTestResultDTO{" +
                "displayName='" + displayName + '\'' +
                ", time=" + time +
                ", cost=" + cost +
                ", isNegative=" + isNegative +
                ", images=" + images +
                ", numericalParameters=" + numericalParameters +
                ", nominalParameters=" + nominalParameters +
                ", cards=" + cards +
                ", diagnosticTest=" + diagnosticTest +
                '}';
    }
}
