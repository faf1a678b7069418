/*
 * Feeds one titled section of a sectioned RecyclerView, a row per examination with a switch.
 * Binding shows each row's checked state from the shared MultipleSelectManager without firing
 * listeners. A user toggle recolours the switch and, while the section is in MULTIPLE state, calls
 * addSelectedItem. Rows listen on the default EventBus while attached. A SINGLE
 * OpenMultipleSelectEvent puts the whole section in SINGLE state and unchecks every checked row,
 * and turning any switch on returns it to MULTIPLE.
 */
package eu.tellatro.examination.model;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatro.patientapp.R;
import com.kyleduo.switchbutton.SwitchButton;

import eu.tellatro.db.model.Examination;
import eu.tellatro.examination.controller.MultipleSelectManager;
import eu.tellatro.examination.event.OpenMultipleSelectEvent;
import eu.tellatro.examination.view.LaboratoryItemView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExaminationSection extends StatelessSection {

    String sectionTitle;
    List<Examination> examinations;
    MultipleSelectManager multipleSelectManager;
    /**
     * One value shared by all rows of the section: any row receiving a SINGLE event sets it, and
     * any switch turned on resets it to MULTIPLE.
     */
    LaboratoryItemView.SelectionState selectionState = LaboratoryItemView.SelectionState.MULTIPLE;

    /**
     * Create a new section item
     */
    public ExaminationSection(String sectionTitle, List<Examination> examinations, MultipleSelectManager multipleSelectManager) {

        // Rows use the order-sheet item layout; the header uses the section-header layout bound in
        // onBindHeaderViewHolder.
        super(new SectionParameters.Builder(R.layout.laboratory_order_sheet_view)
                .headerResourceId(R.layout.view_laboratory_order_sheet_section_header)
                .build());

        this.sectionTitle = sectionTitle;
        this.examinations = examinations;
        this.multipleSelectManager = multipleSelectManager;
    }

    @Override
    public int getContentItemsTotal() {
        // Row count comes straight from the list, so examinations must be non-null; an empty list
        // gives a header with no rows.
        return examinations.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final String itemExamination = examinations.get(position).getDisplayName();
        final SwitchButton switchButton = itemHolder.switchButton;
        itemHolder.examinationName.setText(itemExamination);

        // Show this examination's state from the shared basket, without notifying any listener.
        itemHolder.examination = examinations.get(position);
        // Runs while a recycled holder still has its old listener attached, which is why
        // showSelection sets the state without events.
        itemHolder.showSelection();

        // Replaces any listener from an earlier bind; the captured position is the one at bind
        // time.
        itemHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning a switch on resets the section to MULTIPLE before the check below, so an
                // on-change always reaches addSelectedItem.
                if (compoundButton.isChecked()) {
                    selectionState = LaboratoryItemView.SelectionState.MULTIPLE;
                    switchButton.setThumbColorRes(R.color.switch_button_thumb);
                    switchButton.setBackColorRes(R.color.switch_button_back);
                } else {
                    switchButton.setThumbColorRes(R.color.switch_button_thumb_off);
                    switchButton.setBackColorRes(R.color.switch_button_back_off);
                }

                // Off-changes also reach addSelectedItem while in MULTIPLE. After a SINGLE event
                // they do not. For example, the toggle() in onMultipleSelectEvent fires this with
                // the switch off and state SINGLE, so only the colours change.
                if (selectionState.equals(LaboratoryItemView.SelectionState.MULTIPLE)) {
                    multipleSelectManager.addSelectedItem(examinations.get(position), null);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.sectionTitleView.setText(sectionTitle);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView sectionTitleView;

        HeaderViewHolder(View view) {
            super(view);

            sectionTitleView = view.findViewById(R.id.sectionTitle);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView examinationName;
        private SwitchButton switchButton;
        /**
         * Set in onBindItemViewHolder; until then showSelection does nothing.
         */
        private Examination examination;

        ItemViewHolder(View view) {
            super(view);
            // Each holder is subscribed to the default EventBus while its view is attached.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Registration is paired with unregistering on detach, so only attached rows
                    // receive events.
                    EventBus.getDefault().register(ItemViewHolder.this);
                    // A SINGLE event may have emptied the basket while this row was detached.
                    showSelection();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(ItemViewHolder.this);
                }
            });
            rootView = view;

            examinationName = view.findViewById(R.id.title);

            switchButton = view.findViewById(R.id.switchButton);
        }

        @Subscribe
        public void onMultipleSelectEvent(OpenMultipleSelectEvent event) {
            // Any other selection state in the event is ignored.
            if (event.getSelectionState().equals(LaboratoryItemView.SelectionState.SINGLE)) {
                selectionState = LaboratoryItemView.SelectionState.SINGLE;
                if (switchButton.isChecked()) {
                    // toggle goes through the checked-change listener, which recolours the switch;
                    // with state now SINGLE it skips addSelectedItem.
                    switchButton.toggle();
                }
            }
        }

        void showSelection() {
            if (examination == null) {
                return;
            }
            // The checked state always comes from the manager, not from the row, so it stays
            // correct after recycling.
            boolean checked = multipleSelectManager.isItIncluded(examination);
            switchButton.setCheckedImmediatelyNoEvent(checked);
            switchButton.setThumbColorRes(checked ? R.color.switch_button_thumb : R.color.switch_button_thumb_off);
            switchButton.setBackColorRes(checked ? R.color.switch_button_back : R.color.switch_button_back_off);
        }
    }
}
