/*
 * Fills a subscription plan card from a product record and Google Play SKU prices, and posts the
 * chosen product on the EventBus when the card is clicked. The child view fields start out null
 * and are filled by the generated subclass after it inflates the layout, so bind must run only
 * after inflation. bind picks one of four price layouts: a discount based on another product's
 * price, a percentage discount, savings against the monthly plan, or the plain price. Each layout
 * formats its text through calculateOldPrice.
 */
package eu.tellatro.main.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.popup.event.ChooseSubscribeEvent;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.subscription.model.ProductInfoDTO;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.Sku;

public class SubscriptionCardView extends CoreView {

    /**
     * These child views stay null until the generated subclass inflates the layout and looks them
     * up by id.
     */
    RelativeLayout mainRoot;
    CardView cardRoot;
    TextView planTitleView;
    TextView planPriceView;
    TextView planDescriptionView;
    TextView intervalTextView;
    TextView mostPopularItem;

    /**
     * Only stored and returned here; setting it changes nothing on screen.
     */
    protected boolean isChosen;
    protected ProductInfoDTO productInfo;
    protected ProductInfoDTO monthlyProductInfo;

    public SubscriptionCardView(final Context context) {
        super(context);
    }

    public SubscriptionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * items is searched only when the product has a discounted-from id, and monthlyPid is read
     * only when savings are shown. Both product records are stored before the SKU check, so a card
     * with no SKU still posts its product when clicked.
     */
    public void bind(ProductInfoDTO pid, List<Sku> items, ProductInfoDTO monthlyPid) {
        productInfo = pid;
        monthlyProductInfo = monthlyPid;
        // Without a SKU there is no price to format, so every view keeps its current content.
        if (productInfo.getSku() == null) {
            return;
        }
        planTitleView.setText(productInfo.getDisplayName());
        intervalTextView.setText(productInfo.getIntervalText());
        // The highlight label takes its text and colour from the product description and is hidden
        // when there is none.
        mostPopularItem.setText(productInfo.getDescription() != null ? productInfo.getDescription().getText() : "");
        mostPopularItem.setTextColor(getResources().getColor(productInfo.getDescription() != null ? productInfo.getDescription().getColor().getColorResId() : R.color.text_dark_grey));
        mostPopularItem.setVisibility(productInfo.getDescription() != null ? VISIBLE : GONE);
        // A disabled product is drawn at half opacity, and its enabled state is copied to the
        // root, the card and each text view.
        mainRoot.setAlpha(productInfo.isEnabled() ? 1.0f : 0.5f);
        mainRoot.setEnabled(productInfo.isEnabled());
        cardRoot.setEnabled(productInfo.isEnabled());
        planTitleView.setEnabled(productInfo.isEnabled());
        planPriceView.setEnabled(productInfo.isEnabled());
        planDescriptionView.setEnabled(productInfo.isEnabled());
        intervalTextView.setEnabled(productInfo.isEnabled());
        mostPopularItem.setEnabled(productInfo.isEnabled());
        // The old price comes from the SKU whose id code equals the discounted-from id and is
        // struck through. The description shows the current price. If no SKU matches, both views
        // keep their earlier text.
        if (productInfo.getDiscountedFromProductId() != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.code.compareTo(productInfo.getDiscountedFromProductId()) == 0) {
                    planPriceView.setText(calculateOldPrice(items.get(i).detailedPrice.amount, true));
                    planPriceView.setPaintFlags(planPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    planDescriptionView.setText(UiUtils.formatActualPriceFromGooglePlay(productInfo) + " " + productInfo.getSku().detailedPrice.currency);
                    break;
                }
            }
        } else if (productInfo.getDiscountPercentage() > 0) {
            // Here the SKU's own price is the discounted one. calculateOldPrice rebuilds the
            // monthly price from before the discount.
            planPriceView.setText(calculateOldPrice(productInfo.getSku().detailedPrice.amount, true));
            planPriceView.setPaintFlags(planPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            planDescriptionView.setText(UiUtils.formatActualPriceFromGooglePlay(productInfo) + " " + productInfo.getSku().detailedPrice.currency);
        } else if (productInfo.isShowSavings()) {
            // For the monthly product itself there is nothing to compare with, so only its
            // per-month price is shown.
            if (productInfo.getProductId().compareTo(monthlyProductInfo.getProductId()) == 0) {
                planPriceView.setText(calculateOldPrice(productInfo.getSku().detailedPrice.amount, false));
                planDescriptionView.setText("");
                planDescriptionView.setVisibility(View.INVISIBLE);
            } else {
                // calculateOldPrice divides by the division factor once, so the monthly amount
                // times the factor squared prints as the monthly price times the factor. With 9.99
                // a month and a factor of 12, 119.88 is struck through and the plan's own total
                // price is shown below it.
                planPriceView.setText(calculateOldPrice(monthlyProductInfo.getSku().detailedPrice.amount * productInfo.getDivisionFactor() * productInfo.getDivisionFactor(), false));
                planPriceView.setPaintFlags(planPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                planDescriptionView.setText(calculateOldPrice(productInfo.getSku().detailedPrice.amount * productInfo.getDivisionFactor(), false));
                planDescriptionView.setVisibility(View.VISIBLE);
            }
        } else {
            planPriceView.setText(calculateOldPrice(productInfo.getSku().detailedPrice.amount, false));
            planDescriptionView.setText("");
            planDescriptionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by the click listener that the generated subclass puts on the root view.
     */
    public void handleMainClick() {
        EventBus.getDefault().post(new ChooseSubscribeEvent(productInfo));
    }

    /**
     * price is in micros, so it is divided by one million and then by the division factor to get a
     * monthly figure. When showDiscount is set, the monthly figure is scaled up to the price
     * before the discount. For example, 60,000,000 micros over 6 months at a 20 percent discount
     * gives 10, then 1000, then 1000 / 80 = 12.5.
     */
    protected String calculateOldPrice(long price, boolean showDiscount) {
        double result = (double) price / (double) 1000000;
        // A division factor of zero or less is treated as one month, which keeps the division
        // defined.
        double months = productInfo.getDivisionFactor() > 0 ? productInfo.getDivisionFactor() : 1;
        double discountPercentage = productInfo.getDiscountPercentage();
        if (showDiscount) {
            result = (result / months) * 100;
            months = 100 - discountPercentage;
        }
        return UiUtils.formatOldPriceFromGooglePlay(result / months) + " " + productInfo.getSku().detailedPrice.currency;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

    public CardView getCardRoot() {
        return cardRoot;
    }
}
