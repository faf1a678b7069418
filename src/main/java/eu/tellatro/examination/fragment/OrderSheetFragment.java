/*
 * Shows an order sheet: a sectioned RecyclerView of laboratory items in three headed groups, above
 * a basket view that summarises the selection in MultipleSelectManager. init sets up the list,
 * fills the sections with fixed items, posts OrderSheetFragmentStartedEvent on the default
 * EventBus, and then binds the basket. Each ExaminationSection is handed the same
 * MultipleSelectManager that the basket reads. The basket is rebound whenever a
 * BasketStateChangedEvent or OpenMultipleSelectEvent is delivered, so its totals follow selection
 * changes.
 */
package eu.tellatro.examination.fragment;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.ExaminationsDatabaseAccess;
import eu.tellatro.db.model.Examination;
import eu.tellatro.db.model.LaboratoryItem;
import eu.tellatro.examination.adapter.ExaminationsAdapter;
import eu.tellatro.examination.controller.MultipleSelectManager;
import eu.tellatro.examination.event.BasketStateChangedEvent;
import eu.tellatro.examination.event.OpenMultipleSelectEvent;
import eu.tellatro.examination.event.OrderSheetFragmentStartedEvent;
import eu.tellatro.examination.model.ExaminationNavigation;
import eu.tellatro.examination.model.ExaminationSection;
import eu.tellatro.examination.view.ExaminationBasketView;
import eu.tellatro.examination.view.LaboratoryItemView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class OrderSheetFragment extends CoreFragment {

    /**
     * Taken from this fragment's layout, unlike ExaminationsFragment, which builds its basket at
     * runtime.
     */
    @ViewById
    ExaminationBasketView basketView;

    @ViewById
    RecyclerView recyclerView;

    @Bean
    ExaminationsDatabaseAccess databaseAccess;

    @Bean
    MultipleSelectManager multipleSelectManager;

    @FragmentArg
    ExaminationNavigation navigation;

    @FragmentArg
    LaboratoryItemView.SelectionState selectionState;

    private SectionedRecyclerViewAdapter sectionAdapter;
    ExaminationsAdapter adapter;

    /**
     * Order matters: sections are added before setAdapter so the first layout already shows every
     * row, and the basket is bound after the list is ready.
     */
    @AfterViews
    public void init() {
        sectionAdapter = new SectionedRecyclerViewAdapter();

        // The RecyclerView's own size does not depend on its contents, which lets item changes
        // skip a full relayout of the view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL
                )
        );

        adapter = new ExaminationsAdapter();
        populateSectionAdapterWithMockData();
        recyclerView.setAdapter(sectionAdapter);

        // Announces on the default EventBus that the order sheet has started, before the basket is
        // filled.
        EventBus.getDefault().post(new OrderSheetFragmentStartedEvent());
        bindBasketView();

    }

    /**
     * Builds three sections in display order, Blood Pressure, Clinical Chemistry and Hematology,
     * with three, five and two items. Item ids cbctest through cbctest9 are distinct even where
     * two items share the name Blood Pressure. Each section gets the shared multipleSelectManager,
     * so picking items there feeds the basket totals.
     */
    private void populateSectionAdapterWithMockData() {
        List<Examination> list = new ArrayList<>();
        LaboratoryItem item = new LaboratoryItem("cbctest", "Complete Blood Count", "Laboratory / Hematology", "", "",
                30, 0, 20, 0, 100, null);
        LaboratoryItem item1 = new LaboratoryItem("cbctest1", "Blood Pressure", "Laboratory / Hematology", "", "",
                20, 0, 10, 0, 100, null);
        LaboratoryItem item2 = new LaboratoryItem("cbctest2", "Blood Pressure", "Laboratory / Hematology", "", "",
                10, 0, 40, 0, 100, null);
        list.add(item);
        list.add(item1);
        list.add(item2);
        sectionAdapter.addSection(new ExaminationSection("Blood Pressure", list, multipleSelectManager));

        List<Examination> list1 = new ArrayList<>();
        LaboratoryItem item3 = new LaboratoryItem("cbctest3", "Clinical Test 1", "Laboratory / Hematology", "", "",
                32, 0, 24, 0, 100, null);
        LaboratoryItem item4 = new LaboratoryItem("cbctest4", "Clinical Test 2", "Laboratory / Hematology", "", "",
                12, 0, 44, 0, 100, null);
        LaboratoryItem item5 = new LaboratoryItem("cbctest5", "Clinical Test 3", "Laboratory / Hematology", "", "",
                22, 0, 34, 0, 100, null);
        LaboratoryItem item6 = new LaboratoryItem("cbctest6", "Clinical Test 4", "Laboratory / Hematology", "", "",
                42, 0, 24, 0, 100, null);
        LaboratoryItem item7 = new LaboratoryItem("cbctest7", "Clinical Test 5", "Laboratory / Hematology", "", "",
                52, 0, 14, 0, 100, null);
        list1.add(item3);
        list1.add(item4);
        list1.add(item5);
        list1.add(item6);
        list1.add(item7);
        sectionAdapter.addSection(new ExaminationSection("Clinical Chemistry", list1, multipleSelectManager));

        List<Examination> list2 = new ArrayList<>();
        LaboratoryItem item8 = new LaboratoryItem("cbctest8", "Hematology Test 1", "Laboratory / Hematology", "", "",
                102, 0, 74, 0, 100, null);
        LaboratoryItem item9 = new LaboratoryItem("cbctest9", "Hematology Test 2", "Laboratory / Hematology", "", "",
                37, 0, 94, 0, 100, null);
        list2.add(item8);
        list2.add(item9);
        sectionAdapter.addSection(new ExaminationSection("Hematology", list2, multipleSelectManager));
    }

    /**
     * Reads the selected count, the time range and the total price from MultipleSelectManager and
     * passes them to the basket view in the order bind expects.
     */
    public void bindBasketView() {
        int selectedItems = multipleSelectManager.getSelectedExaminations().size();
        double timeStart = multipleSelectManager.getStartTime();
        double timeEnd = multipleSelectManager.getEndTime();
        double cost = multipleSelectManager.getSelectedExaminationsPrice();

        basketView.bind(selectedItems, cost, timeStart, timeEnd);
    }

    /**
     * Clears the collection that MultipleSelectManager returns; the basket is not rebound here, so
     * the shown totals change only on the next bindBasketView.
     */
    public void clearOrderSheetBasket() {
        multipleSelectManager.getSelectedExaminations().clear();
    }

    /**
     * Keeps the basket in step with selection changes made in any section.
     */
    @Subscribe
    public void onBasketStateChangedEvent(BasketStateChangedEvent event) {
        bindBasketView();
    }

    /**
     * Rebinds the basket when the selection mode changes, so it reflects the current selection.
     */
    @Subscribe
    public void onOpenMultipleSelectEvent(OpenMultipleSelectEvent event) {
        bindBasketView();
    }
}
