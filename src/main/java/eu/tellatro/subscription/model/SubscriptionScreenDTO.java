/*
 * Holds the content of a subscription screen. This covers the colored title and prompt, the
 * product list with a maximum offer percentage, and highlight elements with a selected index. It
 * also holds a guided selling block and several display texts. The constructor fills only title,
 * chooseText, products and offerMaxPercentage; every other field stays null or zero until its
 * setter is called. Lists are kept by reference, so later changes to a passed-in list show through
 * the getters.
 */
package eu.tellatro.subscription.model;

import eu.tellatro.shared.model.ColoredTextDTO;
import eu.tellatro.shared.model.DTO;
import eu.tellatro.shared.model.SubscriptionScreenHighlightElementDTO;

import java.util.List;

public class SubscriptionScreenDTO extends DTO {

    protected ColoredTextDTO title;

    protected ColoredTextDTO chooseText;

    /**
     * Stored without a copy or null check, so an empty or null list is accepted.
     */
    protected List<ProductInfoDTO> products;

    /**
     * A plain int; no range such as 0 to 100 is enforced here.
     */
    protected int offerMaxPercentage;

    /**
     * Null until setSubscriptionScreenHighlightElements is called, since the constructor does not
     * take it.
     */
    protected List<SubscriptionScreenHighlightElementDTO> subscriptionScreenHighlightElements;

    /**
     * Defaults to 0 and is not checked against the size of subscriptionScreenHighlightElements, so
     * it can be negative or point past the end.
     */
    protected int selectedHighlightElementIndex;

    protected String linkText;

    protected String offerTextLeft;

    protected String bottomText;

    protected String disclaimerText;

    protected String offerTextRight;

    /**
     * Nested block with its own title, product and link text; null unless set.
     */
    protected GuidedSellingInfoDTO guidedSellingInfo;

    protected String skipButtonText;

    protected String screenTitle;

    /**
     * Stores the four arguments as given, including null.
     */
    public SubscriptionScreenDTO(ColoredTextDTO title, ColoredTextDTO chooseText, List<ProductInfoDTO> products, int offerMaxPercentage) {
        this.title = title;
        this.chooseText = chooseText;
        this.products = products;
        this.offerMaxPercentage = offerMaxPercentage;
    }

    public ColoredTextDTO getTitle() {
        return title;
    }

    public void setTitle(ColoredTextDTO title) {
        this.title = title;
    }

    public ColoredTextDTO getChooseText() {
        return chooseText;
    }

    public void setChooseText(ColoredTextDTO chooseText) {
        this.chooseText = chooseText;
    }

    public List<ProductInfoDTO> getProducts() {
        return products;
    }

    public void setProducts(List<ProductInfoDTO> products) {
        this.products = products;
    }

    public int getOfferMaxPercentage() {
        return offerMaxPercentage;
    }

    public void setOfferMaxPercentage(int offerMaxPercentage) {
        this.offerMaxPercentage = offerMaxPercentage;
    }

    public List<SubscriptionScreenHighlightElementDTO> getSubscriptionScreenHighlightElements() {
        return subscriptionScreenHighlightElements;
    }

    public void setSubscriptionScreenHighlightElements(List<SubscriptionScreenHighlightElementDTO> subscriptionScreenHighlightElements) {
        this.subscriptionScreenHighlightElements = subscriptionScreenHighlightElements;
    }

    public int getSelectedHighlightElementIndex() {
        return selectedHighlightElementIndex;
    }

    public void setSelectedHighlightElementIndex(int selectedHighlightElementIndex) {
        this.selectedHighlightElementIndex = selectedHighlightElementIndex;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getOfferTextLeft() {
        return offerTextLeft;
    }

    public void setOfferTextLeft(String offerTextLeft) {
        this.offerTextLeft = offerTextLeft;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public String getOfferTextRight() {
        return offerTextRight;
    }

    public void setOfferTextRight(String offerTextRight) {
        this.offerTextRight = offerTextRight;
    }


    public GuidedSellingInfoDTO getGuidedSellingInfo() {
        return guidedSellingInfo;
    }

    public void setGuidedSellingInfo(GuidedSellingInfoDTO guidedSellingInfo) {
        this.guidedSellingInfo = guidedSellingInfo;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public void setSkipButtonText(String skipButtonText) {
        this.skipButtonText = skipButtonText;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }
}
