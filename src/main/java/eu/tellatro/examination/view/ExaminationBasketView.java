/*
 * Shows a basket bar with the count, price and time range of the selected examinations, plus order
 * and cancel buttons. Its view fields and multipleSelectManager are filled by
 * ExaminationBasketView_. Ordering posts OrderMultipleTestsEvent with the current selection and
 * then a SINGLE OpenMultipleSelectEvent, which unchecks the section rows. Cancelling posts only
 * the SINGLE event. Both handlers disable their own button, and nothing here turns it back on.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.examination.controller.MultipleSelectManager;
import eu.tellatro.examination.event.OpenMultipleSelectEvent;
import eu.tellatro.examination.event.OrderMultipleTestsEvent;
import eu.tellatro.shared.utils.UiUtils;

import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;

public class ExaminationBasketView extends CoreView {
    protected TextView basketAmountTextView;
    protected TextView basketPriceTextView;
    protected TextView basketTimeTextView;
    protected FancyButton basketOrderButtonView;
    protected FancyButton basketCancelButtonView;
    /**
     * Left unset by these constructors; ExaminationBasketView_ assigns it in init_.
     */
    MultipleSelectManager multipleSelectManager;

    public ExaminationBasketView(Context context) {
        super(context);
    }

    public ExaminationBasketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExaminationBasketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExaminationBasketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(int totalSelectedExaminationCount, double totalPrice, double startTime, double endTime) {
        basketAmountTextView.setText(String.valueOf(totalSelectedExaminationCount));
        // Locale.US fixes a dot separator and two decimals regardless of device locale, e.g. 12.5
        // becomes "12.50".
        basketPriceTextView.setText(getContext().getResources().getString(R.string.Generic_selected_cost, String.format(Locale.US, "%.2f", totalPrice)));
        basketTimeTextView.setText(UiUtils.formatExaminationTimeInterval(getContext(), startTime, endTime));
    }

    public FancyButton getBasketOrderButtonView() {
        return basketOrderButtonView;
    }

    public FancyButton getBasketCancelButtonView() {
        return basketCancelButtonView;
    }

    protected void handleOrderClick() {
        // With an empty selection only a toast is shown and no event is posted.
        if (multipleSelectManager.getSelectedExaminations().size() != 0) {
            EventBus.getDefault().post(new OrderMultipleTestsEvent(multipleSelectManager.getSelectedExaminations()));
            // Disabled after posting so repeated taps cannot order twice.
            basketOrderButtonView.setClickable(false);
            // Posted after the order event; receivers switch the selection lists to SINGLE,
            // unchecking the rows.
            EventBus.getDefault().post(new OpenMultipleSelectEvent(LaboratoryItemView.SelectionState.SINGLE));
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.Multiple_order_no_examination_message), Toast.LENGTH_SHORT).show();
        }
    }

    protected void handleCancelClick() {
        // Disabled before posting so a second tap cannot post another cancel event.
        basketCancelButtonView.setClickable(false);
        EventBus.getDefault().post(new OpenMultipleSelectEvent(LaboratoryItemView.SelectionState.SINGLE));
    }
}
