/*
 * Carries a guided selling block: a colored title, a single product and the text for a link to
 * other plans. The accessors perform no checks.
 */
package eu.tellatro.subscription.model;

import eu.tellatro.shared.model.ColoredTextDTO;
import eu.tellatro.shared.model.DTO;

public class GuidedSellingInfoDTO extends DTO {

    protected ColoredTextDTO title;

    /**
     * Holds exactly one product, and null is accepted.
     */
    protected ProductInfoDTO product;

    protected String seeOtherPlansText;

    public ColoredTextDTO getTitle() {
        return title;
    }

    public ProductInfoDTO getProduct() {
        return product;
    }

    public String getSeeOtherPlansText() {
        return seeOtherPlansText;
    }

    public void setTitle(ColoredTextDTO title) {
        this.title = title;
    }

    public void setProduct(ProductInfoDTO product) {
        this.product = product;
    }

    public void setSeeOtherPlansText(String seeOtherPlansText) {
        this.seeOtherPlansText = seeOtherPlansText;
    }
}
