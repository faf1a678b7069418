package eu.tellatro.popup.event;

import eu.tellatro.subscription.model.ProductInfoDTO;

/**
 * Carries the product whose subscribe button was tapped.
 */
public class ChooseSubscribeEvent {

    private ProductInfoDTO productInfo;

    public ChooseSubscribeEvent(ProductInfoDTO productInfo) {
        this.productInfo = productInfo;
    }

    public ProductInfoDTO getProductInfo() {
        return productInfo;
    }
}
