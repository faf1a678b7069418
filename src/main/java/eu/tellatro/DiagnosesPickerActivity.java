/*
 * Lets the user browse diagnosis lists in tabs, drill into nested diagnoses and send the chosen
 * one back to the caller as an activity result. init builds one DiagnosisFragment per entry of
 * diagnosisLists, or a single fallback list, inside a ViewPager, and the page listener keeps the
 * fragment field pointing at the visible page. Navigation, dialogs and the pass flow are driven by
 * EventBus events. OpenDiagnosesListEvent, including the one onBackPressed posts, moves the shared
 * DiagnosisNavigation stack, retitles the action bar and rebinds the fragment. init must run
 * before any handler or logEvent, because they use navigation, actionBar and fragment.
 */
package eu.tellatro;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.diagnosis.event.DiagnosisChosenEvent;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.event.DiagnosisDialogOpenEvent;
import eu.tellatro.diagnosis.fragment.DiagnosisFragment;
import eu.tellatro.diagnosis.fragment.DiagnosisFragment_;
import eu.tellatro.diagnosis.helper.SearchInDiagnosesHelper;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.diagnosis.view.DiagnosisDialogView_;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.examination.event.OpenDiagnosesListEvent;
import eu.tellatro.main.adapter.MainPagerAdapter;
import eu.tellatro.popup.event.PassEvent;
import eu.tellatro.popup.model.PopupViewModel;
import eu.tellatro.popup.view.PopUpView;
import eu.tellatro.popup.view.PopUpView_;
import eu.tellatro.shared.AnalyticHelper;
import eu.tellatro.shared.model.PatientDTO;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiagnosesPickerActivity extends CoreActivity {
    private static final String TAG = "DIAG";
    RelativeLayout root;
    FrameLayout fragmentContainer;
    protected MainPagerAdapter pagerAdapter;
    protected TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Maps each table name to the tab label shown for it; it is filled from the intent extras
     * before init reads it.
     */
    HashMap<String, String> diagnosisLists;
    PatientDTO patient;

    CoreApplication app;
    protected SearchInDiagnosesHelper searcher;
    ActionBar actionBar;
    Menu menu;
    MenuItem menuSearch, menuPass;
    SearchView searchView;
    private AlertDialog alert;

    /**
     * Width and on-screen x of the pass menu item, refreshed on every global layout pass;
     * screenWidth is set once in init.
     */
    protected int screenWidth, passWidth, passXPosition;
    protected FragmentManager fm;
    protected DiagnosisNavigation navigation;
    protected ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Diagnoses carried by the last OpenDiagnosesListEvent; onBackPressed posts it again with the
     * BACK type.
     */
    Diagnoses diagnoses;
    /**
     * Fragment of the visible tab; it is replaced on each page change and used for binding, search
     * and the dialog's table name.
     */
    DiagnosisFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when init attaches it to the ViewPager.
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The term is read from the outgoing fragment before the field is replaced, so the
                // search carries over and the new tab reloads its data filtered by it.
                String searchTerm = fragment.getSearchTerm();
                fragment = (DiagnosisFragment) pagerAdapter.getItem(position);
                fragment.setSearchTerm(searchTerm);
                fragment.fetchDatabase();

                Bundle bundle = new Bundle();
                // The analytics event records the label of the tab switched to.
                bundle.putString("diagnosis_list_switch", tabLayout.getTabAt(position).getText().toString());
                AnalyticHelper.logAnalyticEvent(getApplicationContext(), "diagnosis_list_switch", bundle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    void init() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        // A fresh navigation stack for this patient; a null current level stands for the root
        // list, as the BACK handling and logEvent rely on.
        navigation = new DiagnosisNavigation(patient);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.ExaminationsFragment_diagnoses_name));

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        // Linked before the adapter is set, so the TabLayout builds its tabs from the adapter when
        // setAdapter runs and getTabAt below finds them.
        tabLayout.setupWithViewPager(viewPager);

        int i = 0;
        if (diagnosisLists.size() > 0) {
            Set<String> keys = diagnosisLists.keySet();
            // One fragment per table name. The label loop walks the same unmodified key set, so
            // the HashMap yields the same order and tab i gets the label of fragment i; keys a and
            // b give tabs label(a) then label(b).
            for (String key : keys) {
                pagerAdapter.addFragment(DiagnosisFragment_.builder().patient(patient).tableName(key).build());
            }

            // The first page is the one shown at start, so it becomes the current fragment.
            fragment = (DiagnosisFragment) pagerAdapter.getItem(0);
            viewPager.setAdapter(pagerAdapter);
            for (String key : keys) {
                String name = diagnosisLists.get(key);
                tabLayout.getTabAt(i++).setText(name);
            }
        } else {
            // With no lists supplied, a single tab over the "terms" table is shown.
            fragment = DiagnosisFragment_.builder().patient(patient).tableName("terms").build();
            pagerAdapter.addFragment(fragment);

            viewPager.setAdapter(pagerAdapter);
            tabLayout.getTabAt(0).setText("ICD-10");
        }
        viewPager.addOnPageChangeListener(onPageChangeListener);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        // logEvent reads navigation and actionBar, both set above.
        logEvent("open");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item exists because the subclass inflates the menu before calling this
        // method.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Runs on every layout pass of the window, so the search bounds follow the pass button
        // after rotation or resizing; it does nothing until the pass item has been laid out.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View target = findViewById(R.id.pass);
                if (target != null) {
                    passWidth = target.getWidth();
                    int[] location = new int[2];
                    target.getLocationOnScreen(location);
                    passXPosition = location[0];

                    // The search view may grow up to the pass button less the side padding: pass
                    // at x=900 with 16 px padding gives a max width of 884.
                    int maxWidth = passXPosition - (int) getResources().getDimension(R.dimen.Material_Side_padding);
                    searcher.setMaxWidth(maxWidth);
                    searcher.setSearchXPosition(passXPosition);
                    searcher.setNavigation(navigation);
                    searcher.setSearchableFragment(fragment);
                }
            }
        });

        // The layout listener only runs on a later layout pass, so searcher is set by then;
        // passXPosition here holds the value from the last layout pass, zero before the first.
        searcher = new SearchInDiagnosesHelper(searchView, menuSearch, this, getSupportActionBar(), passXPosition);
        return true;
    }

    public void passPressed() {
        logEvent("pass_start");

        Bitmap question = BitmapFactory.decodeResource(getResources(), R.drawable.ic_question_sure);

        PopUpView view = PopUpView_.build(this, new PopupViewModel.PopupBuilder()
                .setMode(PopUpView.Mode.PASSING_THE_PATIENT)
                .setUpperTitle(getResources().getString(R.string.Popup_passThePatient_upperTitle))
                .setImage(question)
                .setPopupTitle(getResources().getString(R.string.Popup_passThePatient_popupTitle))
                .setPopupDescription(getResources().getString(R.string.Popup_passThePatient_popupDescription))
                .setUpperButtonTitle(getResources().getString(R.string.Popup_passThePatient_popupUpperButtonTitle))
                .setLowerButtonTitle(getResources().getString(R.string.Popup_passThePatient_popupLowerButtonTitle))
                .build());

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PopUpDialogTheme);
        builder.setView(view);

        AlertDialog dialog = builder.create();

        dialog.show();
        // Handed to the popup after show, so the popup can act on the dialog that hosts it.
        view.setAlertDialog(dialog);
    }

    @Subscribe
    public void onOpenDiagnosisListEvent(OpenDiagnosesListEvent event) throws InvocationTargetException {
        // Kept so a later back press can post the same diagnoses with the BACK type.
        diagnoses = event.getDiagnoses();

        // OPEN pushes the chosen diagnoses as a new level and shows its title.
        if (event.getDiagnosisNavigationType() == DiagnosisItemView.DiagnosisNavigationType.OPEN) {
            navigation.next(event.getDiagnoses());
            actionBar.setTitle(navigation.getCurrent().getTitle());

            logEvent("term_open");

            fragment.bind(navigation);
            searcher.closeSearchView();
        }

        else if (event.getDiagnosisNavigationType() == DiagnosisItemView.DiagnosisNavigationType.BACK) {
            // At the root list, BACK leaves the activity without setting a result here.
            if (navigation.getCurrent() == null) {
                actionBar.setTitle(R.string.ExaminationsFragment_diagnoses_name);
                searcher.closeSearchView();

                finish();
            }
            else {
                // Pops one level; the title falls back to the list name once the root is reached
                // again.
                navigation.back();

                if (navigation.getCurrent() != null)
                    actionBar.setTitle(navigation.getCurrent().getTitle());
                else
                    actionBar.setTitle(R.string.ExaminationsFragment_diagnoses_name);

                fragment.bind(navigation);
                searcher.closeSearchView();
            }
        }

        else if (event.getDiagnosisNavigationType() == DiagnosisItemView.DiagnosisNavigationType.BREADCRUMBS) {
            // Reference comparison: tapping the crumb of the level already shown does nothing.
            if (event.getDiagnoses() != navigation.getCurrent()) {
                navigation.popToItem(event.getDiagnoses());
                actionBar.setTitle(navigation.getCurrent().getTitle());

                fragment.bind(navigation);
                searcher.closeSearchView();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it steps back one level like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is kept in alert so the chosen and close events can dismiss it later.
     */
    public void createDialog(String displayName, Diagnoses option) {
        final DiagnosisDialogView view = DiagnosisDialogView_.build(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view.bind(displayName, option, DiagnosisDialogView.DialogMode.DIAGNOSES_DIALOG, fragment.getTableName()));
        builder.setCancelable(true);

        alert = builder.create();
        alert.show();
    }

    @Subscribe
    public void onDiagnosisChosenEvent(DiagnosisChosenEvent event) {
        logEvent("dialog_accept");
        // alert must already hold a dialog from createDialog.
        alert.cancel();
        alert.dismiss();

        Intent intent = new Intent();
        intent.putExtra("diagnosis", event.getDiagnosis());
        intent.putExtra("diagnosisListId", event.getDiagnosisListId());
        // The caller receives the diagnosis and the id of the list it came from under these extra
        // keys.
        setResult(PracticeActivity.PICK_DIAGNOSES_RES, intent);
        finish();
    }

    @Subscribe
    public void onDiagnosisDialogOpenEvent(DiagnosisDialogOpenEvent event) {
        logEvent("dialog_open");
        createDialog(event.getDisplayName(), event.getDiagnoses());
    }

    @Subscribe
    public void onDiagnosisDialogCloseEvent(DiagnosisDialogCloseEvent event) {
        logEvent("dialog_dismiss");
        alert.cancel();
        alert.dismiss();
    }

    @Subscribe
    public void onPassEvent(PassEvent event) {
        logEvent("pass");
        // Passing the patient hands over to the referral picker; this activity stays open
        // underneath.
        ReferralPickerActivity_.intent(DiagnosesPickerActivity.this).start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the key never closes the activity directly; the BACK handler
        // pops a level or finishes at the root.
        EventBus.getDefault().post(new OpenDiagnosesListEvent(diagnoses, DiagnosisItemView.DiagnosisNavigationType.BACK));
    }

    private void logEvent(String eventName) {
        String location;

        // Location is the current level's title, else the action bar title, else "search".
        if (navigation.getCurrent() != null)
            location = navigation.getCurrent().getTitle();
        else
        if (actionBar.getTitle() != null)
            location = actionBar.getTitle().toString();
        else
            location = "search";

        // Every event name gets this prefix, so "open" is logged as "icd10_open".
        eventName = "icd10_"+eventName;

        Bundle bundle = new Bundle();
        bundle.putString("location", location);

        AnalyticHelper.logAnalyticEvent(this, eventName, bundle);
    }
}
