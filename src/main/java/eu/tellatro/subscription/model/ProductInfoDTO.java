/*
 * Describes one purchasable product: its kind, product id, display texts, discount data and two
 * flags. The @Expose marks on sku and oldSku tell Gson neither to write nor read them when its
 * Expose filtering is on. Those two values are set through setSku and setOldSku. The Kind
 * constants are read from the strings "0" and "1". Apart from the flag defaults, every accessor
 * stores or returns the field as is.
 */
package eu.tellatro.subscription.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.tellatro.shared.model.ColoredTextDTO;
import eu.tellatro.shared.model.DTO;

import org.solovyev.android.checkout.Sku;

public class ProductInfoDTO extends DTO {

    /**
     * Excluded in both directions under Expose filtering, so after reading JSON this stays null
     * until setSku is called.
     */
    @Expose(serialize = false, deserialize = false)
    protected Sku sku;

    protected Kind kind;

    protected String productId;

    protected String displayName;

    protected String intervalText;

    protected int divisionFactor;

    protected String discountedFromProductId;

    protected double discountPercentage;

    protected ColoredTextDTO description;

    /**
     * oldProductId and oldSku are set only through their setters; neither constructor touches
     * them.
     */
    protected String oldProductId;

    @Expose(serialize = false, deserialize = false)
    protected Sku oldSku;

    /**
     * Starts true. Gson uses a no-arg constructor when one exists, so a JSON object without this
     * key still yields an enabled product.
     */
    protected boolean isEnabled = true;

    protected boolean showSavings;

    public enum Kind {
        /**
         * Gson reads and writes this constant as the JSON string "0", and AUTO_SUBSCRIPTION as
         * "1".
         */
        @SerializedName("0")
        NON_CONSUMABLE,
        @SerializedName("1")
        AUTO_SUBSCRIPTION;
    }

    /**
     * Reassigns the true default explicitly. showSavings keeps its default of false.
     */
    public ProductInfoDTO(){
        this.isEnabled = true;
    }

    /**
     * Leaves sku, oldProductId and oldSku null, and forces isEnabled to true and showSavings to
     * false. divisionFactor and discountPercentage are stored unchecked, so zero or negative
     * values pass.
     */
    public ProductInfoDTO(Kind kind, String productId, String displayName, String intervalText, int divisionFactor, String discountedFromProductId, double discountPercentage, ColoredTextDTO description) {
        this.kind = kind;
        this.productId = productId;
        this.displayName = displayName;
        this.intervalText = intervalText;
        this.divisionFactor = divisionFactor;
        this.discountedFromProductId = discountedFromProductId;
        this.discountPercentage = discountPercentage;
        this.description = description;
        this.isEnabled = true;
        this.showSavings = false;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIntervalText() {
        return intervalText;
    }

    public void setIntervalText(String intervalText) {
        this.intervalText = intervalText;
    }

    public int getDivisionFactor() {
        return divisionFactor;
    }

    public void setDivisionFactor(int divisionFactor) {
        this.divisionFactor = divisionFactor;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public ColoredTextDTO getDescription() {
        return description;
    }

    public void setDescription(ColoredTextDTO description) {
        this.description = description;
    }

    public String getDiscountedFromProductId() {
        return discountedFromProductId;
    }

    public void setDiscountedFromProductId(String discountedFromProductId) {
        this.discountedFromProductId = discountedFromProductId;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public Sku getOldSku() {
        return oldSku;
    }

    public void setOldSku(Sku oldSku) {
        this.oldSku = oldSku;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * The field is named isEnabled, but the accessor pair is isEnabled and setEnabled.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isShowSavings() {
        return showSavings;
    }

    public void setShowSavings(boolean showSavings) {
        this.showSavings = showSavings;
    }
}
