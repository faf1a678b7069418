/*
 * List row view that can be reused for three kinds of item: a country, an Institution or a
 * diagnosis entry. Each bind overload sets the row title and shows or hides the arrow and header.
 * Country and institution binds also keep the item, so a tap on root posts an EventBus event. The
 * event is ContinueWithUniversityEvent after the country is stored in RoleManager, or
 * SelectCountryEvent, or SelectUniversityEvent. Diagnosis binds store nothing for the tap handler
 * to use.
 */
package eu.tellatro.new_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.db.model.Institution;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.event.ContinueWithUniversityEvent;
import eu.tellatro.registration.event.SelectCountryEvent;
import eu.tellatro.registration.event.SelectUniversityEvent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EViewGroup(R.layout.sample_location_list_item_view)
public class LocationListItemView extends CoreView {

    public enum DiagnosisNavigationType {
        OPEN, BACK, BREADCRUMBS
    }

    @ViewById
    TextView diagnosisTitle;
    @ViewById
    ImageView rightArrow;
    @ViewById
    RelativeLayout root;
    @ViewById
    RelativeLayout itemHeader;
    @ViewById
    TextView diagnosisHeaderTitle;

    @Bean
    RoleManager roleManager;

    private boolean instanceOfDisplayName;

    /**
     * Set only by the three-argument country bind; the other bind overloads leave any earlier
     * value in place.
     */
    private boolean continueWithUniversity;

    private Country country;
    private Institution institution;

    public LocationListItemView(Context context) {
        super(context);
    }

    public LocationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LocationListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // countries
    public void bind(Country country, int position) {
        this.country = country;
        diagnosisTitle.setText(country.getCountry());
        itemHeader.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    /**
     * Same display as the two-argument bind, but it also records whether a tap should go on to
     * university selection instead of choosing the residence country.
     */
    public void bind(Country country, int position, boolean continueWithUniversity) {
        this.continueWithUniversity = continueWithUniversity;
        this.country = country;
        diagnosisTitle.setText(country.getCountry());
        itemHeader.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    // universities
    public void bind(Institution institution) {
        this.institution = institution;
        diagnosisTitle.setText(institution.getMedicalSchool());
        itemHeader.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    public void bind(Diagnoses diagnoses, DiagnosisNavigation diagnosisNavigation,
                     int position) {

        diagnosisTitle.setText(diagnoses.getTitle());

        // The arrow appears only on entries that have sub-items.
        if (diagnoses.hasSubItems()) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }

        // With no current node, every row hides its header. Otherwise the first
        // getSubElementCounter() rows hide it: with a counter of 3, positions 0 to 2 hide it and
        // each row from 3 on shows it. The "See" label wins when getSee is set; "SeeAlso" is used
        // only when getSee is null.
        if (diagnosisNavigation.getCurrent() == null ||
                position < diagnosisNavigation.getCurrent().getSubElementCounter()) {
            itemHeader.setVisibility(View.GONE);
        } else {
            if (diagnosisNavigation.getCurrent().getSee() != null) {
                itemHeader.setVisibility(View.VISIBLE);
                diagnosisHeaderTitle.setText(getResources().getString(R.string.See));
            } else if (diagnosisNavigation.getCurrent().getSeeAlso() != null) {
                itemHeader.setVisibility(View.VISIBLE);
                diagnosisHeaderTitle.setText(getResources().getString(R.string.SeeAlso));
            } else {
                itemHeader.setVisibility(View.GONE);
            }
        }
    }

    @Click({R.id.root})
    public void openDiagnosisList() {
        // A stored country is checked before an institution, so when both have been set the tap
        // acts on the country.
        if (country != null) {
            if (continueWithUniversity) {
                roleManager.setCountryOfUniversity(country.getCountry());
                ContinueWithUniversityEvent continueWithUniversityEvent = new ContinueWithUniversityEvent();
                EventBus.getDefault().post(continueWithUniversityEvent);
            } else {
                SelectCountryEvent selectCountryEvent = new SelectCountryEvent(country);
                EventBus.getDefault().post(selectCountryEvent);
            }
        } else if (institution != null) {
            SelectUniversityEvent selectUniversityEvent = new SelectUniversityEvent(institution);
            EventBus.getDefault().post(selectUniversityEvent);
        }
    }
}
