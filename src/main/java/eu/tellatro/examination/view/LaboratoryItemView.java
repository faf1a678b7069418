/*
 * Shows one row of a laboratory examination list: the header, icon, name, time and cost, the order
 * state icon and the multi-select checkbox. bind(Examination, ...) sets all of these from the
 * examination, the navigation root and the selection mode, and stores a State value. The click
 * handlers read that State and post EventBus events or pass the examination to
 * multipleSelectManager, so bind must run before any click. The second bind(String) only relabels
 * the row. The child views are assigned by the LaboratoryItemView_ subclass after inflation.
 */
package eu.tellatro.examination.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.db.model.Examination;
import eu.tellatro.db.model.LaboratoryGroup;
import eu.tellatro.db.model.LaboratoryItem;
import eu.tellatro.db.model.OrderSheetItem;
import eu.tellatro.examination.controller.MultipleSelectManager;
import eu.tellatro.examination.event.OpenDiagnosesListEvent;
import eu.tellatro.examination.event.OpenLaboratoryEvent;
import eu.tellatro.examination.event.OrderClickEvent;
import eu.tellatro.examination.event.ShowOrderSheetForExaminationEvent;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.shared.view.CircleIconView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * The view for showing laboratory group, item, diagnoses, order sheet.
 * 
 */
@EView
public class LaboratoryItemView extends CoreView {

	public final static String TAG = LaboratoryItemView.class.getSimpleName();

	/**
	 * Set by bind and read by every click handler; it stays null until the first bind(Examination,
	 * ...).
	 */
	protected Examination examination;

	/**
	 * In MULTIPLE mode a LaboratoryItem row shows the checkbox in place of the order icon. The
	 * mode is also forwarded in OpenLaboratoryEvent.
	 */
	public enum SelectionState {
		SINGLE,
		MULTIPLE
	}

	protected SelectionState selectionState;

	protected enum State {
		ORDERABLE, ALREADY_ORDERED, NOT_ORDERABLE
	}

	/**
	 * bind recomputes this on every call, so a recycled row never keeps a stale state.
	 */
	protected State state = State.ORDERABLE;

	@ViewById(R.id.itemCheckBox)
	public CheckBox itemCheckBox;

	@ViewById(R.id.headerView)
	ExaminationHeaderView headerView;

	@ViewById(R.id.groupIconView)
	CircleIconView groupIconView;

	@ViewById(R.id.orderIconView)
	ImageView orderIconView;

	@ViewById(R.id.displayNameView)
	public TextView displayNameView;

	@ViewById(R.id.costView)
	TextView costView;

	@ViewById(R.id.usdView)
	TextView usdView;

	@ViewById(R.id.timeView)
	TextView timeView;

	@ViewById(R.id.root)
	LinearLayout root;

	private ExaminationNavigation navigation;

	@Bean
	MultipleSelectManager multipleSelectManager;

	public LaboratoryItemView(Context context) {
		super(context);
	}

	public LaboratoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LaboratoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The checkbox and the clickability of both views are reset on every call, because
	 * onOrderIconClick turns clicks off after an order.
	 */
	public void bind(Examination examination, ExaminationNavigation navigation, int headerTextResId, SelectionState selectionState) {
		this.examination = examination;
		this.navigation = navigation;
		this.selectionState = selectionState;
		itemCheckBox.setVisibility(View.GONE);
		orderIconView.setClickable(true);
		root.setClickable(true);

		// Header
		if (headerTextResId == 0) {
			// A header resource id of 0 means the row has no header.
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
			headerView.bind(headerTextResId);
		}

		// The icon background is keyed on the navigation root's id when a root exists, otherwise
		// on this examination's own id.
		UiUtils.setLaboratoryGroupIconBackground(navigation.getRoot() != null ? navigation.getRoot().getId() : this.examination.getId(), groupIconView);
		displayNameView.setText(examination.getDisplayName());

		// isGroup is used again below to decide whether the order icon is hidden.
		boolean isGroup = (examination instanceof LaboratoryGroup);

		if (isGroup) {
			UiUtils.setLaboratoryGroupIconBackground(navigation.getRoot() != null ? navigation.getRoot().getId() : this.examination.getId(), groupIconView);
			timeView.setVisibility(View.GONE);
			usdView.setVisibility(View.GONE);
			costView.setVisibility(View.GONE);
		} else if (examination instanceof LaboratoryItem) {
			// Item (non group) icon
			UiUtils.setLaboratoryItemIconBackground(navigation.getRoot() != null ? navigation.getRoot().getId() : this.examination.getId(), groupIconView);

			// Cost
			timeView.setVisibility(View.VISIBLE);
			// Only LaboratoryItem rows show the time interval, the currency label and the cost;
			// the other types hide all three.
			timeView.setText(UiUtils.formatExaminationTimeInterval(getContext(), examination.getTimeStart(), examination.getTimeEnd()));
			usdView.setVisibility(View.VISIBLE);
			costView.setVisibility(View.VISIBLE);
			costView.setText(String.valueOf(this.examination.getCost()));
		} else if (examination instanceof Diagnoses) {
			timeView.setVisibility(View.GONE);
			usdView.setVisibility(View.GONE);
			costView.setVisibility(View.GONE);
		} else if (examination instanceof OrderSheetItem) {
			timeView.setVisibility(View.GONE);
			usdView.setVisibility(View.GONE);
			costView.setVisibility(View.GONE);
		}

		// If already ordered
		if (this.examination.isAlreadyOrdered()) {
			// The checks run in order, so an examination that is both already ordered and disabled
			// gets ALREADY_ORDERED.
			state = State.ALREADY_ORDERED;
		}

		else if (this.examination.isDisabled()) {
			state = State.NOT_ORDERABLE;
		}

		else {
			state = State.ORDERABLE;
		}

		// Each state maps to exactly one order icon drawable.
		switch (state) {
			case ORDERABLE:
				orderIconView.setImageResource(R.drawable.orderable);
				break;
			case ALREADY_ORDERED:
				orderIconView.setImageResource(R.drawable.ordered);
				break;
			case NOT_ORDERABLE:
				orderIconView.setImageResource(R.drawable.not_orderable);
				break;
		}

		// If it is included in order list
		if (multipleSelectManager.isItIncluded(this.examination)) {
			// Display as selected
			itemCheckBox.setChecked(true);
		} else {
			// Display as non-selected
			itemCheckBox.setChecked(false);
		}

		// The cast is reached only when isGroup is true. Groups that are not orderable, Diagnoses
		// rows and OrderSheetItem rows start with the order icon hidden.
		boolean hideIcon = isGroup && !((LaboratoryGroup) this.examination).isOrderable();
		if (examination instanceof Diagnoses) {
			hideIcon = true;
		}
		if (examination instanceof OrderSheetItem) {
			hideIcon = true;
		}

		// Managing visibility of the order icon and item checkbox according to
		// selection state (single or multiple)
		if (selectionState == SelectionState.MULTIPLE) {
			// In multiple mode an already ordered row shows the order icon, overriding the hiding
			// chosen above.
			if (state == State.ALREADY_ORDERED) {
				hideIcon = false;
			} else if (this.examination instanceof LaboratoryItem) {
				// Item (non group): the checkbox replaces the order icon
				hideIcon = true;
				// Only orderable items get the checkbox. A NOT_ORDERABLE item in multiple mode
				// ends up with neither the icon nor the checkbox.
				if (state.equals(State.ORDERABLE) || state.equals(State.ALREADY_ORDERED)) {
					itemCheckBox.setVisibility(View.VISIBLE);
				}
			} else {
				// Groups and other non-item rows keep the hideIcon value chosen above and show no
				// checkbox.
				itemCheckBox.setVisibility(View.GONE);
			}
		} else if (selectionState == SelectionState.SINGLE) {
			itemCheckBox.setVisibility(View.GONE);
		}

		// Set visibility of the icon according to previous managing
		orderIconView.setVisibility(hideIcon ? View.GONE : View.VISIBLE);

		// Bind Order sheet
		if (this.examination instanceof OrderSheetItem) {
			// Order sheet rows get extra bottom padding and an icon keyed on their own id,
			// replacing the background set earlier. Other rows reset the padding to 0, so a
			// recycled view drops it.
			setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.OrderSheetItemBottomPadding));
			UiUtils.setLaboratoryGroupIconBackground(this.examination.getId(), groupIconView);
		} else {
			setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Changes only the name, icon and cost fields. It leaves examination, state and the checkbox
	 * as they were, so clicks act on whatever was bound before.
	 */
	public void bind(String examinationDisplayName) {
		displayNameView.setText(examinationDisplayName);
		groupIconView.bind(R.drawable.order_sheet_icon, R.color.laboratory_icon_background);
		costView.setVisibility(View.GONE);
		usdView.setVisibility(View.GONE);
		timeView.setVisibility(View.GONE);
	}

	@Click(R.id.orderIconView)
	void onOrderIconClick() {
		// Only ORDERABLE rows post OrderClickEvent. Both views stop taking clicks afterwards,
		// which blocks repeat orders until the next bind.
		if (state.equals(State.ORDERABLE)) {
			orderIconView.setClickable(false);
			root.setClickable(false);
			EventBus.getDefault().post(new OrderClickEvent(examination));
		}
	}

	@Click(R.id.root)
	void onOpenClick() {
		// A root click is routed by type: Diagnoses and OrderSheetItem rows have their own events,
		// and every other type opens the laboratory view.
		if (examination instanceof Diagnoses) {
			EventBus.getDefault().post(new OpenDiagnosesListEvent());
		} else if (examination instanceof OrderSheetItem) {
			EventBus.getDefault().post(new ShowOrderSheetForExaminationEvent(examination));
		} else {
			EventBus.getDefault().post(new OpenLaboratoryEvent(examination, selectionState, OpenLaboratoryEvent.ClickType.OPEN));
		}
	}

	@Click(R.id.itemCheckBox)
	protected void handleItemMultiSelect() {
		// The checkbox's checked look is not set here; bind restores it from isItIncluded the next
		// time it runs.
		multipleSelectManager.addSelectedItem(examination, navigation);
	}

	public CircleIconView getGroupIconView() {
		return groupIconView;
	}
}
