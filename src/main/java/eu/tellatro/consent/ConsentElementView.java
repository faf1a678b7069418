/*
 * Shows one consent element from a ConsentScreenElementDTO as a title plus either a spinner or an
 * on/off switch, and writes the user's choice straight back into that DTO's selected index. bind
 * stores the DTO and picks the control from its display type. setSpinner puts a hint row in front
 * of the values, so spinner positions run one ahead of the DTO's indices. onAcceptAllEvent,
 * received through the event bus, moves the bound control to its accept value, and the listeners
 * installed by bind then record it. The child views are null until a subclass has looked them up,
 * so bind must come after that.
 */
package eu.tellatro.consent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatSpinner;

import com.tellatro.patientapp.R;
import com.kyleduo.switchbutton.SwitchButton;

import eu.tellatro.core.CoreView;
import eu.tellatro.shared.model.ConsentScreenElementDTO;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ConsentElementView extends CoreView {

    private static final String TAG = ConsentElementView.class.getSimpleName();

    /**
     * Selected-index values an ON_OFF element stores for checked and unchecked.
     */
    public static final int ON = 1;
    public static final int OFF = 0;

    private ConsentElementSpinnerAdapter adapter;
    /**
     * Kept so the listeners can write the user's choice back into this same object.
     */
    private ConsentScreenElementDTO consentScreenElement;

    protected TextView elementTitle;

    protected AppCompatSpinner selectorSpinner;

    protected SwitchButton switchButton;

    public ConsentElementView(Context context) {
        super(context);
    }

    public ConsentElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ConsentElementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(ConsentScreenElementDTO consentScreenElement) {
        if (consentScreenElement != null) {
            this.consentScreenElement = consentScreenElement;
            // A null text becomes empty, which the next line turns into a hidden title.
            elementTitle.setText(consentScreenElement.getText() != null ? consentScreenElement.getText() : "");
            elementTitle.setVisibility(TextUtils.isEmpty(elementTitle.getText()) ? View.GONE : View.VISIBLE);
            if (consentScreenElement.getDisplayType() != null) {
                // current object has a visualisation type
                switch (consentScreenElement.getDisplayType()) {
                    case SELECTOR:
                        setSpinner(consentScreenElement.getValues(), consentScreenElement.getSelectedIndex());
                        selectorSpinner.setVisibility(VISIBLE);
                        break;
                    case ON_OFF:
                        // The null check comes first because comparing the Integer with ON unboxes
                        // it. The listener is attached only after this, so the initial setChecked
                        // writes nothing back.
                        if (consentScreenElement.getSelectedIndex() != null && consentScreenElement.getSelectedIndex() == ON) {
                            switchButton.setChecked(true);
                        }
                        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    ConsentElementView.this.consentScreenElement.setSelectedIndex(ON);
                                } else {
                                    ConsentElementView.this.consentScreenElement.setSelectedIndex(OFF);
                                }
                            }
                        });
                        switchButton.setVisibility(VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private void setSpinner(List<String> consentValues, Integer selectedIndex) {
        // Copied so that inserting the hint doesn't change the DTO's own list.
        List<String> spinnerValues = new ArrayList<>(consentValues);
        String hint = getResources().getString(R.string.Consent_Adapter_Hint);
        spinnerValues.add(0, hint);
        adapter = new ConsentElementSpinnerAdapter(this.getContext(), R.layout.spinner_item, spinnerValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // -1, because we have one hint item
                consentScreenElement.setSelectedIndex(i - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        selectorSpinner.setAdapter(adapter);
        // Example: values [A, B] with selectedIndex 1 give spinner rows [hint, A, B] and position
        // 2, which is B. With no index the hint row stays selected.
        if (selectedIndex != null) {
            // we have to add one for the hint item
            selectorSpinner.setSelection(selectedIndex + 1);
        }
    }

    /**
     * Does nothing without a prior bind with an element whose display type is set.
     */
    @Subscribe
    public void onAcceptAllEvent(AcceptAllEvent event) {
        if (consentScreenElement == null || consentScreenElement.getDisplayType() == null) {
            return;
        }
        switch (consentScreenElement.getDisplayType()) {
            case SELECTOR:
                // Selects the last row. For a hint plus three values, getCount is 4 and the
                // position is 3, so the listener stores index 2.
                selectorSpinner.setSelection(adapter.getCount() - 1);
                break;
            case ON_OFF:
                // The switch listener installed by bind then records ON.
                switchButton.setChecked(true);
                break;
            default:
                break;
        }
    }
}
