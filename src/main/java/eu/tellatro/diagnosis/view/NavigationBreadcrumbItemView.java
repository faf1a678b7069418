/*
 * Shows one breadcrumb for a diagnosis on the navigation path. bind sets its title and makes a tap
 * post OpenDiagnosesListEvent for that diagnosis with the BREADCRUMBS type.
 */
package eu.tellatro.diagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.tellatro.core.CoreView;
import eu.tellatro.diagnosis.model.NavigationBreadcrumbItem;
import eu.tellatro.examination.event.OpenDiagnosesListEvent;

import org.greenrobot.eventbus.EventBus;

public class NavigationBreadcrumbItemView extends CoreView {

    RelativeLayout root;

    TextView displayNameView;

    public NavigationBreadcrumbItemView(Context context) {
        super(context);
    }

    public NavigationBreadcrumbItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBreadcrumbItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the previous click listener, so a reused view reopens only the item bound
     * last. root and displayNameView must already have been looked up by inflation.
     */
    public void bind(final NavigationBreadcrumbItem navigationBreadcrumbItem) {
        displayNameView.setText(navigationBreadcrumbItem.getDiagnoses().getTitle());
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OpenDiagnosesListEvent(navigationBreadcrumbItem.getDiagnoses(), DiagnosisItemView.DiagnosisNavigationType.BREADCRUMBS));
            }
        });
    }
}
