/*
 * Fragment that fills a LinearLayout container with card views in one of two modes, chosen by
 * whether a diagnostic result argument is present. With a result, it shows a header summarising
 * cost and elapsed time, then the result's cards, nominal parameters and numerical parameters
 * merged into one sorted list. Without one, it hides the header and shows the cardItems argument
 * sorted. init runs once the views are bound; it also sets the action bar title and, in the
 * HAS_NO_BACK state, the home button and the OK view. All inputs arrive as fragment arguments, so
 * they must be set before the fragment is created.
 */
package eu.tellatro.card.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.tellatro.patientapp.R;

import eu.tellatro.CardActivity;
import eu.tellatro.card.controller.DiagnosticResultClickListener;
import eu.tellatro.card.view.InformationCardView;
import eu.tellatro.card.view.InformationCardView_;
import eu.tellatro.card.view.NumericalCardView;
import eu.tellatro.card.view.NumericalCardView_;
import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.examination.view.ExaminationResultOkView;
import eu.tellatro.examination.view.ExaminationResultOkView_;
import eu.tellatro.practice.view.FeedListItemView;
import eu.tellatro.practice.view.FeedListItemView_;
import eu.tellatro.shared.model.CardDTO;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.NominalParameterCardItemDTO;
import eu.tellatro.shared.model.NumericalParameterCardItemDTO;
import eu.tellatro.shared.model.Orderable;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_information_card)
public class CardFragment extends CoreFragment {

    /**
     * Receives every card view, and the OK view when shown; views appear in the order of the
     * sorted list.
     */
    @ViewById
    LinearLayout informationCardContainer;

    @ViewById
    CardView informationCardHeader;

    @FragmentArg
    CardActivity.State state;

    @FragmentArg
    DiagnosticTestResultDTO diagnosticResult;

    /**
     * Read only when diagnosticResult is null, and must then be non-null, since bindSubCardItems
     * copies it without a check.
     */
    @FragmentArg
    ArrayList<CardDTO> cardItems;

    /**
     * Serializable so it can travel in the argument Bundle; in the HAS_NO_BACK result case it is
     * handed to addOkButton.
     */
    @FragmentArg
    DiagnosticResultClickListener okClickListener;

    @FragmentArg
    String title;

    @AfterViews
    void init(){

        // Result mode needs informationCardHeader visible because addCardHeader adds into it;
        // otherwise the header is GONE so an empty card takes no space.
        if (diagnosticResult != null) {
            informationCardHeader.setVisibility(View.VISIBLE);
            addCardHeader();
            addCardView();
        } else {
            informationCardHeader.setVisibility(View.GONE);
            bindSubCardItems();
        }
        // getSupportActionBar casts the host to CoreActivity, so this fragment needs such an
        // activity as host.
        getSupportActionBar().setTitle(title);

        // Only HAS_NO_BACK touches the home button: with a result the back arrow is hidden and the
        // OK view added, without one it is shown. Any other state, or null, leaves the action
        // bar's home settings as they were.
        if (state != null && state.equals(CardActivity.State.HAS_NO_BACK)){
            if (diagnosticResult != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                // Runs after addCardView, so the OK view lands below all result cards.
                addOkButton(okClickListener);
            }else{
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    protected ActionBar getSupportActionBar(){
        return ((CoreActivity)getActivity()).getSupportActionBar();
    }

    /**
     * Adds the OK view at the end of the container, then sets a top margin on the
     * LinearLayout.LayoutParams that addView attached; the cast holds because the container is a
     * LinearLayout.
     */
    private void addOkButton( DiagnosticResultClickListener okClickListener ){
        ExaminationResultOkView view = ExaminationResultOkView_.build(getContext());
        informationCardContainer.addView(view);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, (int) getResources().getDimension(R.dimen.CardMarginTop), 0, 0);
    }

    private void addCardHeader() {

        // Builds one summary row: cost and time are formatted through UiUtils into the header
        // string, shown with the icon of the result's diagnostic test.
        FeedListItemView feedListItemView = FeedListItemView_.build(getContext());

        feedListItemView.bind(getString(R.string.CardFragment_header_usedResources_aggregated, UiUtils.formatCost(getContext(), diagnosticResult.getCost()), UiUtils.formatElapsedTime(getContext(), diagnosticResult.getTime())), diagnosticResult.getDiagnosticTest().getIcon());
        informationCardHeader.addView(feedListItemView);
    }

    private void addCardView(){
        // Merges three lists into one Orderable list so that cards and parameters interleave by
        // their order instead of staying grouped by kind.
        List<Orderable> cardItems = new ArrayList<>();
        cardItems=addItems(cardItems,diagnosticResult.getCards());
        cardItems=addItems(cardItems,diagnosticResult.getNominalParameters());
        cardItems=addItems(cardItems,diagnosticResult.getNumericalParameters());

        // Compiles only because Orderable is Comparable; Collections.sort is stable, so entries
        // comparing equal keep the order cards, nominal, numerical.
        Collections.sort(cardItems);

        // Nominal parameters share InformationCardView with cards, and numerical ones get
        // NumericalCardView; any other Orderable type is skipped without a view.
        for (Orderable cardItem:cardItems) {
            if (cardItem instanceof CardDTO) {
                InformationCardView view = InformationCardView_.build(getContext());
                view.bind((CardDTO)cardItem);
                informationCardContainer.addView(view);
            }else if (cardItem instanceof NominalParameterCardItemDTO){
                InformationCardView view = InformationCardView_.build(getContext());
                view.bind((NominalParameterCardItemDTO)cardItem);
                informationCardContainer.addView(view);
            }else if (cardItem instanceof NumericalParameterCardItemDTO){
                NumericalCardView view = NumericalCardView_.build(getContext());
                view.bind((NumericalParameterCardItemDTO)cardItem);
                informationCardContainer.addView(view);
            }
        }
    }

    /**
     * Appends to orderables in place and returns the same list; null or empty input leaves it
     * unchanged, so a result may omit any of the three lists.
     */
    protected List<Orderable> addItems(List<Orderable> orderables, List<? extends Orderable> items) {
        if ( items != null && !items.isEmpty() )
                orderables.addAll(items);
        return orderables;
    }

    protected void bindSubCardItems() {
        // Sorts a copy, so the cardItems argument list keeps its own order.
        List<CardDTO> orderables = new ArrayList<>();
        orderables.addAll(cardItems);

        Collections.sort(orderables);

        for ( CardDTO cardItem : orderables ){
            InformationCardView view = InformationCardView_.build(getContext());
            // Binds with a second argument of true, which result mode does not pass.
            view.bind(cardItem,true);
            informationCardContainer.addView(view);
        }
    }

    public DiagnosticResultClickListener getOkClickListener() {
        return okClickListener;
    }
}
