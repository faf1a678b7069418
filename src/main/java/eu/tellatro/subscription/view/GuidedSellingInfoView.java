/*
 * Shows one guided-selling subscription offer: bind copies a title, product name, interval and
 * price from the model and the product's store SKU into the child text views, and a tap on the
 * button posts the product on the default EventBus. The text views are injected by field name
 * before bind may run, and bind keeps the product in a field that getBilledText, calculatePrice
 * and handleMainClick read afterwards. Prices come from the SKU's micro amount and are divided per
 * month when a division factor above zero is set.
 */
package eu.tellatro.subscription.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.popup.event.ChooseSubscribeEvent;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.subscription.model.GuidedSellingInfoDTO;
import eu.tellatro.subscription.model.ProductInfoDTO;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.Sku;

public class GuidedSellingInfoView extends CoreView {

    @ViewById
    protected TextView guidedSellingInfoTitle;
    @ViewById
    protected ConstraintLayout guidedSellingInfoButton;
    @ViewById
    protected TextView guidedSellingInfoLeftText;
    @ViewById
    protected TextView guidedSellingInfoRightTopText;
    @ViewById
    protected TextView guidedSellingInfoRightBottomText;
    @ViewById
    protected TextView guidedSellingInfoBilledText;
    @ViewById
    protected TextView guidedSellingInfoOtherPlanText;

    protected ProductInfoDTO productInfo;
    protected GuidedSellingInfoDTO model;

    public GuidedSellingInfoView(Context context) {
        super(context);
    }

    public GuidedSellingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidedSellingInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GuidedSellingInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(GuidedSellingInfoDTO model, final List<Sku> skus) {
        this.model = model;

        productInfo = model.getProduct();

        // Without a SKU there is no price to show, so the view keeps whatever text it had; the
        // model and product are still stored, so a later click still posts this product.
        if(productInfo.getSku() == null) return;

        guidedSellingInfoTitle.setText(model.getTitle().getText());
        guidedSellingInfoTitle.setTextColor(getResources().getColor(model.getTitle().getColor().getColorResId()));
        guidedSellingInfoRightBottomText.setText(productInfo.getIntervalText());
        guidedSellingInfoLeftText.setText(productInfo.getDisplayName());

        // Top-right shows the per-month price: for a 59.99 SKU with division factor 12 this is
        // 59.99 / 12 ≈ 4.9992 before formatting, followed by the currency code.
        guidedSellingInfoRightTopText.setText(calculatePrice(productInfo.getSku().detailedPrice.amount, true));

        guidedSellingInfoBilledText.setText(getBilledText());

        guidedSellingInfoOtherPlanText.setText(model.getSeeOtherPlansText());
    }

    /**
     * Builds the billing phrase from the undivided total: one-time products say "one time", a
     * division factor of 0 or 1 falls back to the interval text, and a factor of 12 gives "Billed
     * <total> every 12 months".
     */
    protected String getBilledText() {
        String billed = "Billed " + calculatePrice(productInfo.getSku().detailedPrice.amount, false);
        return productInfo.getKind() == ProductInfoDTO.Kind.NON_CONSUMABLE
                ? billed + " one time"
                : productInfo.getDivisionFactor() <= 1
                ? billed + " " + productInfo.getIntervalText()
                : billed + " every " + productInfo.getDivisionFactor() + " months";
    }

    protected String calculatePrice(long amount, boolean isMonthly) {
        double divider = 1d;
        // Google Play amounts are given in micros
        double number = amount / 1000000d;

        // A factor of zero or below would divide by zero or flip the sign, so the divider stays 1
        // and the monthly price equals the total.
        if(productInfo.getDivisionFactor() > 0)
            divider = productInfo.getDivisionFactor();

        if(isMonthly)
            return UiUtils.formatOldPriceFromGooglePlay(number / divider) + " " + productInfo.getSku().detailedPrice.currency;
        else
            return UiUtils.formatOldPriceFromGooglePlay(number) + " " + productInfo.getSku().detailedPrice.currency;
    }

    @Click(R.id.guidedSellingInfoButton)
    public void handleMainClick() {
        EventBus.getDefault().post(new ChooseSubscribeEvent(productInfo));
    }

}
