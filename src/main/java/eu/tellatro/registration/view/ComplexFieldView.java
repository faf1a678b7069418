/*
 * Base view for a registration field that is picked rather than typed. bind shows the field's
 * saved value or label. A tap posts an OpenedFieldEvent on the default EventBus for subscribers to
 * handle. The views and the RoleManager it uses are assigned by its subclass ComplexFieldView_
 * during construction and inflation.
 */
package eu.tellatro.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.tellatro.core.CoreView;
import eu.tellatro.registration.controller.RoleManager;
import eu.tellatro.registration.enums.RegistrationField;
import eu.tellatro.registration.event.OpenedFieldEvent;
import eu.tellatro.registration.helper.SetFieldTitle;

import org.greenrobot.eventbus.EventBus;

public class ComplexFieldView extends CoreView {

    public ComplexFieldView(Context context) {
        super(context);
    }

    public ComplexFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComplexFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ComplexFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected RelativeLayout root;

    protected TextView fieldTitleTextView;

    /**
     * Must be set before bind(RegistrationField), which passes it to SetFieldTitle.
     */
    protected RoleManager roleManager;

    protected RegistrationField field;

    public void bind(RegistrationField field){
        this.field = field;

        // Set registration field title to textView
        SetFieldTitle.setComplexFieldTitle(field, getContext(), roleManager, fieldTitleTextView);
    }

    /**
     * Overwrites the title text directly without touching the stored field or the user object.
     */
    public void bind(String s){

        fieldTitleTextView.setText(s);
    }

    protected void handleComplexFieldClick (){

        // Reads field without a null check, so the view must have been bound with a
        // RegistrationField before it is clicked.
        switch (field.getType()){

            case TIME_PICKER:
                // Time-picker fields also pass this view in the event; every other type,
                // UNIVERSITY included, posts the field alone.
                EventBus.getDefault().post(new OpenedFieldEvent(field, this));
                break;

            default:

                switch (field) {

                    case UNIVERSITY:
                        EventBus.getDefault().post(new OpenedFieldEvent(field));
                        break;

                    default:
                        EventBus.getDefault().post(new OpenedFieldEvent(field));
                        break;

                }
                break;

        }
    }
}
