/*
 * Shows one solved patient as a card: name, description, XP in red or green, correctness text, a
 * background color from the patient data and an optional highlight. bind keeps the patient so
 * openPatient can post it as a SolvedPatientOpenEvent on the default EventBus. The view fields are
 * not assigned in this class and must be set before bind.
 */
package eu.tellatro.profile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreView;
import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.profile.event.SolvedPatientOpenEvent;

import org.greenrobot.eventbus.EventBus;

public class PatientDoneView extends CoreView {

    RelativeLayout root;

    RelativeLayout innerRoot;

    LinearLayout patientCard;

    TextView patientNameView;

    TextView diagnosisView;

    TextView xpView;

    TextView correctnessView;

    //region Lifecycle ////////////////////////////////////////////////////////////////////////////////////////////

    public PatientDoneView(Context context) {
        super(context);
    }

    public PatientDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatientDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////

    //region Bind /////////////////////////////////////////////////////////////////////////////////////////////////

    protected SolvedPatientDTO patient;

    public void bind(SolvedPatientDTO patient) {
        // A null patient leaves the row and the stored patient unchanged.
        if (patient == null) {
            return;
        }
        this.patient = patient;
        patientNameView.setText(patient.getName());
        diagnosisView.setText(patient.getDescription());

        // Zero or negative XP uses XPFormat in severity_red, and positive XP uses XPFormat_addXP
        // in correctness_green. For example, 0 shows in red and 15 in green.
        if (patient.getXp() <= 0) {
            xpView.setText(getResources().getString(R.string.XPFormat, patient.getXp()));
            xpView.setTextColor(getResources().getColor(R.color.severity_red));
        } else {
            xpView.setText(getResources().getString(R.string.XPFormat_addXP, patient.getXp()));
            xpView.setTextColor(getResources().getColor(R.color.correctness_green));
        }

        correctnessView.setText(patient.getCorrectness());

        // A null or empty color falls back to background_light. Any other string goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        patientCard.setBackgroundColor(patient.getBackgroundColor() == null ?
                getContext().getResources().getColor(android.R.color.background_light) :
                patient.getBackgroundColor().isEmpty() ?
                        getContext().getResources().getColor(android.R.color.background_light) :
                        Color.parseColor(patient.getBackgroundColor()));

        // Uses the same highlight scheme as AchievementView: padding of Margin_Micro and black on
        // innerRoot, white otherwise.
        if (patient.isHighlighted()) {
            int px = (int) getContext().getResources().getDimension(R.dimen.Margin_Micro);
            innerRoot.setPadding(px, px, px, px);
            innerRoot.setBackgroundColor(getResources().getColor(android.R.color.black));
        } else {
            innerRoot.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////

    //region Logic ////////////////////////////////////////////////////////////////////////////////////////////////

    protected void openPatient() {
        // Posts the last bound patient. If bind was never called with a non-null patient, the
        // event carries null.
        EventBus.getDefault().post(new SolvedPatientOpenEvent(patient));
    }

    //endregion ///////////////////////////////////////////////////////////////////////////////////////////////////
}
