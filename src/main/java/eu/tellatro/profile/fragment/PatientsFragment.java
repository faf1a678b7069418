/*
 * Lists solved patients from the solvedPatients wrapper in a RecyclerView. A requested patient is
 * first marked and moved to the top, and a deep link can open the first patient's detail screen
 * once. Tapping an entry arrives as a SolvedPatientOpenEvent on an EventBus subscriber, which
 * opens that patient's session unless it is locked.
 */
package eu.tellatro.profile.fragment;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.tellatro.SolvedPatientActivity_;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.practice.fragment.ResultsFragment;
import eu.tellatro.profile.adapter.PatientsAdapter;
import eu.tellatro.profile.event.SolvedPatientOpenEvent;
import eu.tellatro.profile.model.SolvedPatientWrapper;
import eu.tellatro.shared.model.PatientDTO;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;

public class PatientsFragment
    extends CoreFragment
{

    protected PatientsAdapter adapter;
    protected ResultsFragment fragment;
    String highlightPatient;
    boolean openPatientWithDeepLink;
    protected PatientDTO patient;
    RecyclerView recyclerView;
    WebServerService service;
    SolvedPatientWrapper solvedPatients;

    void init() {
        setUpList();
    }

    protected void setUpList() {
        // Returns when the fragment is not attached, because the context is needed below.
        if (!isAdded()) {
            return;
        }
        adapter = new PatientsAdapter(getContext());
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // Highlighting runs before addAll, so the adapter receives the reordered list.
        if (highlightPatient != null && !TextUtils.isEmpty(highlightPatient)) {
            highlightSolvedPatientAtSpecialIndex();
        }
        adapter.addAll(solvedPatients.getPatients());
        recyclerView.setAdapter(adapter);
        // When a highlighted patient was found, it is now at index 0 and is the one opened. The
        // flag is cleared so that a later setUpList call does not open the screen again.
        if (openPatientWithDeepLink && !solvedPatients.getPatients().isEmpty()) {
            SolvedPatientActivity_.intent(getContext()).sessionId(solvedPatients.getPatients().get(0).getPatientSessionId()).start();
            openPatientWithDeepLink = false;
        }
    }

    // Marks the patient to highlight and moves it to the top of the list
    private void highlightSolvedPatientAtSpecialIndex() {
        for (SolvedPatientDTO e : solvedPatients.getPatients()) {
            if (e.getPatientSessionId().equals(highlightPatient)) {
                int index = solvedPatients.getPatients().indexOf(e);
                e.setHighlighted(true);
                // The former first entry takes the matched entry's old slot. For example, with the
                // match at index 3, the entries at 0 and 3 trade places; the loop stops at the
                // first match.
                Collections.swap(solvedPatients.getPatients(), index, 0);
                break;
            }
        }
    }

    @Subscribe
    public void handleSolvedPatientOpenEvent(SolvedPatientOpenEvent patient) {
        // A null lock flag counts as unlocked, so only a true value keeps the patient from
        // opening.
        if (patient.getSolvedPatient().isLocked() == null || !patient.getSolvedPatient().isLocked()) {
            SolvedPatientActivity_.intent(getContext()).sessionId(patient.getSolvedPatient().getPatientSessionId()).start();
        }
    }

}
