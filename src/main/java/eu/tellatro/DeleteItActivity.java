/*
 * Shows the activity_delete layout and binds its PracticeFeedHeaderView; init is empty, so nothing
 * further happens once views are bound.
 */
package eu.tellatro;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.practice.view.PracticeFeedHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_delete)
public class DeleteItActivity
        extends CoreActivity {

    @ViewById
    protected PracticeFeedHeaderView practiceFeedHeaderView;

    @AfterViews
    protected void init() {
    }
}
