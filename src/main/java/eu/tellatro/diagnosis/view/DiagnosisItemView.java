/*
 * Shows one row of a tappable list that serves diagnosis trees, countries, medical schools,
 * specializations and referrals. Each bind overload fills the title, the arrow and the optional
 * header for one kind of item and stores that item in a field. A tap goes to openDiagnosisList,
 * which checks those fields in a fixed order. It then either posts the matching EventBus event or
 * updates the current user through roleManager. Diagnosis rows either open a sub-list or, through
 * createDialog, ask for the diagnosis dialog.
 */
package eu.tellatro.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.db.model.Institution;
import eu.tellatro.db.model.Referrals;
import eu.tellatro.db.model.UserSpecialization;
import eu.tellatro.diagnosis.event.DiagnosisDialogOpenEvent;
import eu.tellatro.diagnosis.event.ReferralChosenEvent;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.examination.event.OpenDiagnosesListEvent;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.event.ContinueWithUniversityEvent;
import eu.tellatro.registration.event.SelectCountryEvent;
import eu.tellatro.registration.event.SelectSpecializationEvent;
import eu.tellatro.registration.event.SelectUniversityEvent;

import org.greenrobot.eventbus.EventBus;

public class DiagnosisItemView extends CoreView {

    TextView diagnosisTitle;

    ImageView rightArrow;

    RelativeLayout root;

    RelativeLayout itemHeader;
    TextView diagnosisHeaderTitle;
    private Diagnoses diagnoses;
    private DiagnosisNavigation navigation;
    /**
     * Assigned during construction by the subclass. openDiagnosisList needs it for every country,
     * school and specialization tap.
     */
    RoleManager roleManager;
    /**
     * Set by bind(DiagnosisNavigation) to mark the row that stands for the current node, so a tap
     * opens the dialog instead of descending. No bind overload resets it to false.
     */
    private boolean instanceOfDisplayName;
    private Country country;
    /**
     * Makes openDiagnosisList store the country either as the university's country or as the
     * user's residence. Only the three-argument country bind changes it.
     */
    private boolean continueWithUniversity;
    private Institution institution;
    private UserSpecialization specialization;
    private Referrals referral;

    public enum DiagnosisNavigationType {
        OPEN,
        BACK,
        BREADCRUMBS
    }

    public DiagnosisItemView(Context context) {
        super(context);
    }

    public DiagnosisItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagnosisItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiagnosisItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Binds one child of the current navigation node, and the arrow shows when the child has
     * sub-items. The header appears on every row whose index is at or past the current node's
     * sub-element counter. With a counter of 3, rows 0 to 2 have no header and rows 3 onward get
     * one. With no current node, the header stays hidden.
     */
    public void bind(Diagnoses diagnoses, DiagnosisNavigation navigation, int index) {

        this.navigation = navigation;
        this.diagnoses = diagnoses;

        diagnosisTitle.setText(diagnoses.getTitle());

        if (diagnoses.hasSubItems()) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }

        // prikazivanje komentara
        if (navigation.getCurrent() != null && index >= navigation.getCurrent().getSubElementCounter()) {
            // See takes precedence over See also. If the node has neither, rows past the counter
            // get no header.
            if (navigation.getCurrent().getSee() != null) {
                itemHeader.setVisibility(VISIBLE);
                diagnosisHeaderTitle.setText(getResources().getString(R.string.See));
            } else if (navigation.getCurrent().getSeeAlso() != null) {
                itemHeader.setVisibility(VISIBLE);
                diagnosisHeaderTitle.setText(getResources().getString(R.string.SeeAlso));
            } else {
                itemHeader.setVisibility(GONE);
            }
        } else {
            itemHeader.setVisibility(GONE);
        }
    }

    /**
     * Binds the row for the navigation's current node itself, drawn in the primary colour and
     * without an arrow. The whole view is hidden when there is no current node, or when that node
     * has neither a display name nor a code.
     */
    public void bind(DiagnosisNavigation navigation) {
        if (navigation.getCurrent() != null) {
            this.instanceOfDisplayName = true;
            this.diagnoses = navigation.getCurrent();

            // The row is shown if either the display name or the code is set. With only a code,
            // the code is the title.
            if (navigation.getCurrent().getDisplayName() != null || navigation.getCurrent().getCode() != null) {
                diagnosisTitle.setText(currentTitle());
                diagnosisTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                rightArrow.setVisibility(GONE);

                setVisibility(VISIBLE);

            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }

        // The header is hidden on this row whichever branch ran above.
        itemHeader.setVisibility(GONE);

    }

    /**
     * Country rows show neither header nor arrow. continueWithUniversity keeps whatever value an
     * earlier bind left in it.
     */
    public void bind(Country country, int position) {
        this.country = country;
        diagnosisTitle.setText(country.getCountry());
        itemHeader.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }

    public void bind(Country country, int position, boolean continueWithUniversity) {
        this.continueWithUniversity = continueWithUniversity;
        this.country = country;
        diagnosisTitle.setText(country.getCountry());
        itemHeader.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }

    public void bind(Institution medicalSchool) {
        this.institution = medicalSchool;
        diagnosisTitle.setText(medicalSchool.getMedicalSchool());
        itemHeader.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }

    public void bind(UserSpecialization specialization) {
        this.specialization = specialization;
        diagnosisTitle.setText(specialization.getDisplayName());
        itemHeader.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }

    /**
     * Referral rows keep the header hidden, and the arrow depends on the referral's internal name.
     * A tap still posts ReferralChosenEvent in either case, provided no country, school or
     * specialization field is set.
     */
    public void bind(Referrals referrals) {
        this.referral = referrals;
        diagnosisTitle.setText(referral.getDisplayName());
        itemHeader.setVisibility(GONE);
        if (referral.getInternalName().equals(""))
            rightArrow.setVisibility(VISIBLE);
        else
            rightArrow.setVisibility(GONE);

    }

    /**
     * Posts the given title together with the diagnosis bound last, so whoever receives
     * DiagnosisDialogOpenEvent can open the dialog for it.
     */
    public void createDialog(String title) {
        EventBus.getDefault().post(new DiagnosisDialogOpenEvent(title, diagnoses));

    }

    /**
     * Fields are checked in this order: country, institution, specialization, referral, then
     * diagnosis, and the first non-null one decides. No bind clears the fields set by another, so
     * a reused view answers to the earliest kind that was ever bound to it.
     */
    public void openDiagnosisList(){
        if (country != null) {
            // A university country goes straight to roleManager. A residence country is written
            // onto the current user and sets the edited flag before its event is posted.
            if (continueWithUniversity) {
                roleManager.setCountryOfUniversity(country.getCountry());
                EventBus.getDefault().post(new ContinueWithUniversityEvent());
            } else {
                roleManager.getCurrentUser().setCounryOfResidance(country.getCountry());
                roleManager.setEdited(true);
                EventBus.getDefault().post(new SelectCountryEvent(country));
            }
        } else if (institution != null) {
            roleManager.getCurrentUser().setUniversity(institution.getMedicalSchool());
            roleManager.setEdited(true);
            EventBus.getDefault().post(new SelectUniversityEvent(institution));
        } else if (specialization != null) {
            roleManager.getCurrentUser().setSpecialization(specialization.getDisplayName());
            roleManager.setEdited(true);
            EventBus.getDefault().post(new SelectSpecializationEvent(specialization));
        } else if (referral != null) {
            EventBus.getDefault().post(new ReferralChosenEvent(referral));
        } else {
            // List rows descend into sub-items and open the dialog for leaves that have a code. A
            // leaf with no code stops accepting taps. The current-node row always opens the
            // dialog.
            if (!instanceOfDisplayName) {
                if (diagnoses.hasSubItems()) {
                    EventBus.getDefault().post(new OpenDiagnosesListEvent(diagnoses, DiagnosisNavigationType.OPEN));
                } else {
                    if (diagnoses.getCode() != null) {
                        createDialog(currentTitle());
                    } else {
                        setClickable(false);
                    }
                }
            } else {
                createDialog(currentTitle());
            }
        }
    }

    /**
     * Returns the display name when it is set, otherwise the code's string form. A node with a
     * code but no display name is therefore titled by its code.
     */
    private String currentTitle() {
        if (diagnoses.getDisplayName() != null) {
            return diagnoses.getDisplayName();
        }
        return String.valueOf(diagnoses.getCode());
    }
}
