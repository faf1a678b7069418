/*
 * Holds one display card that Gson can deserialize: an optionally highlighted box with a severity,
 * a sort key, a name and description, and six typed lists of content, including nested cards.
 * Severity turns wire codes into Android color and drawable resource ids for rendering. Ordering
 * comes from the Orderable contract, so cards sort with any other Orderable item by their integer
 * order.
 */
package eu.tellatro.shared.model;

import com.google.gson.annotations.SerializedName;
import com.tellatro.patientapp.R;

import java.util.List;

public class CardDTO extends DTO implements Orderable {
    /**
     * Neither constructor sets this, so it stays false unless setHighlighted or deserialization
     * fills it.
     */
    protected boolean isHighlighted;
    protected Severity severity;

    protected int order;
    protected String displayName;
    protected String description;

    /**
     * Cards can nest because each entry is a full CardDTO with its own lists, so a card tree has
     * no fixed depth. Any of these lists may be null when the sender omits it, since Gson leaves
     * absent fields at their default.
     */
    protected List<CardDTO> cardItems;
    protected List<NumericalParameterCardItemDTO> numericalParameterItems;
    protected List<NominalParameterCardItemDTO> nominalParameterItems;
    protected List<TextCardItemDTO> textCardItems;
    protected List<NumberCardItemDTO> numberCardItems;
    protected List<ImageSeriesParameterCardItemDTO> imageCardItems;

    /**
     * The full constructor leaves this null; only setInlineName or deserialization fills it.
     */
    protected String inlineName;

    public CardDTO() {
    }

    /**
     * Stores the given list references without copying, so later changes to a passed list show up
     * in this card.
     */
    public CardDTO(Severity severity, int order, String displayName, String description, List<CardDTO> cardItems, List<NumericalParameterCardItemDTO> numericalParameterItems, List<NominalParameterCardItemDTO> nominalParameterItems, List<TextCardItemDTO> textCardItems, List<NumberCardItemDTO> numberCardItems, List<ImageSeriesParameterCardItemDTO> imageCardItems) {
        this.severity = severity;
        this.order = order;
        this.displayName = displayName;
        this.description = description;
        this.cardItems = cardItems;
        this.numericalParameterItems = numericalParameterItems;
        this.nominalParameterItems = nominalParameterItems;
        this.textCardItems = textCardItems;
        this.numberCardItems = numberCardItems;
        this.imageCardItems = imageCardItems;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CardDTO> getCardItems() {
        return cardItems;
    }

    public void setCardItems(List<CardDTO> cardItems) {
        this.cardItems = cardItems;
    }

    public List<NumericalParameterCardItemDTO> getNumericalParameterItems() {
        return numericalParameterItems;
    }

    public void setNumericalParameterItems(List<NumericalParameterCardItemDTO> numericalParameterItems) {
        this.numericalParameterItems = numericalParameterItems;
    }

    public List<NominalParameterCardItemDTO> getNominalParameterItems() {
        return nominalParameterItems;
    }

    public void setNominalParameterItems(List<NominalParameterCardItemDTO> nominalParameterItems) {
        this.nominalParameterItems = nominalParameterItems;
    }

    public List<TextCardItemDTO> getTextCardItems() {
        return textCardItems;
    }

    public void setTextCardItems(List<TextCardItemDTO> textCardItems) {
        this.textCardItems = textCardItems;
    }

    public List<NumberCardItemDTO> getNumberCardItems() {
        return numberCardItems;
    }

    public void setNumberCardItems(List<NumberCardItemDTO> numberCardItems) {
        this.numberCardItems = numberCardItems;
    }

    public List<ImageSeriesParameterCardItemDTO> getImageCardItems() {
        return imageCardItems;
    }

    public void setImageCardItems(List<ImageSeriesParameterCardItemDTO> imageCardItems) {
        this.imageCardItems = imageCardItems;
    }

    public String getInlineName() {
        return inlineName;
    }

    public void setInlineName(String inlineName) {
        this.inlineName = inlineName;
    }


    /**
     * Each constant's wire code is its SerializedName string, so the JSON value "2" becomes
     * SEVERE. Changing an annotation breaks matching with the sender.
     */
    public enum Severity {
        @SerializedName("0")
        MILD((R.color.severity_blue), R.drawable.severity_blue),
        @SerializedName("1")
        INTERMEDIATE((R.color.severity_yellow), R.drawable.severity_yellow),
        @SerializedName("2")
        SEVERE((R.color.severity_red), R.drawable.severity_red);


        /**
         * Both values are Android resource ids from R, not colors or images; resolve them through
         * the app's resources before drawing.
         */
        protected int colorResId;
        protected int iconResId;

        private Severity(int colorResId, int iconResId) {
            this.colorResId = colorResId;
            this.iconResId = iconResId;
        }

        public int getColorResId() {
            return colorResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    @Override
    public int compareTo(Orderable item) {
        // Compares with comparisons rather than subtraction, so extreme ints cannot overflow.
        // Order 3 against 7 gives -1, 7 against 3 gives 1, and equal orders give 0. The argument
        // can be any Orderable, so a card compares with other Orderable types by order alone.
        return (this.getOrder() < item.getOrder()) ? -1 :
                (this.getOrder() > item.getOrder()) ? 1 :
                        0;
    }
}
