/*
 * Shows the diagnoses at one level of a navigation path, or those matching a search, with a
 * breadcrumb row for the path above them. init builds the adapters and list and then calls bind,
 * which stores the navigation and calls fetchDatabase. fetchDatabase queries databaseAccess for
 * the current node, searchTerm and tableName, and its done callback passes the list to
 * updateUiWithResult. That method refills the adapter, rebuilds the breadcrumbs, rebinds the
 * header and hides the spinner. navigation and searchTerm are the shared state that every step
 * reads, and init needs the view fields to be set before it runs.
 */
package eu.tellatro.diagnosis.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tellatro.patientapp.R;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.DatabaseManager;
import eu.tellatro.db.DatabaseReFetchListener;
import eu.tellatro.db.DiagnosesDatabaseAccess;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.diagnosis.adapter.BreadCrumbsAdapter;
import eu.tellatro.diagnosis.adapter.DiagnosisAdapter;
import eu.tellatro.diagnosis.model.DiagnosisNavigation;
import eu.tellatro.diagnosis.model.DiagnosisSearch;
import eu.tellatro.diagnosis.model.NavigationBreadcrumbItem;
import eu.tellatro.diagnosis.view.DiagnosisItemView;
import eu.tellatro.net.WebServerService;
import eu.tellatro.onboarding.controller.OnBoardingManager;
import eu.tellatro.onboarding.view.OnBoardingTipView;
import eu.tellatro.shared.model.PatientDTO;

import java.util.ArrayList;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DefaultDeferredManager;

public class DiagnosisFragment extends CoreFragment
{

	RecyclerView recyclerView;

	View tooltipContainer;

	CircularProgressView circularProgressBar;

	DragScrollBar dragScrollBar;

	RecyclerView breadCrumbsListView;

	DiagnosisItemView displayNameView;

	CoreApplication app;

	OnBoardingManager onBoardingManager;

	/**
	 * Current position in the diagnosis tree. It may come from the fragment arguments, and
	 * otherwise init creates one for the patient. A null getCurrent() marks the root level.
	 */
	DiagnosisNavigation navigation;

	PatientDTO patient;

	/**
	 * Used to pick the table in the query and to build the list's tag.
	 */
	String tableName;

	protected OnBoardingTipView tipView;

	protected DiagnosisAdapter adapter;

	/**
	 * Rebuilt on every bindBreadCrumbs call, with one item per navigation entry.
	 */
	protected ArrayList<NavigationBreadcrumbItem> breadcrumbs = new ArrayList<>();
	protected BreadCrumbsAdapter breadCrumbsAdapter;

	DiagnosesDatabaseAccess databaseAccess;

	WebServerService webServerService;

	DatabaseManager databaseManager;

	/**
	 * Starts empty. bind replaces it only when the navigation is a DiagnosisSearch, so a plain
	 * navigation keeps the previous term.
	 */
	private String searchTerm = "";

	/**
	 * Needs recyclerView, circularProgressBar, dragScrollBar and the other views to be set
	 * already. A navigation taken from the arguments is kept, and a default one is created only
	 * when none was given. The spinner is shown here and stays until a result arrives.
	 */
	void init()
	{
		if(navigation == null)
		{
			navigation = new DiagnosisNavigation(patient);
		}
		breadCrumbsAdapter = new BreadCrumbsAdapter();
		circularProgressBar.setVisibility(View.VISIBLE);
		dragScrollBar.setIndicator(new AlphabetIndicator(getContext()), false);

		adapter = new DiagnosisAdapter(getContext());
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);

		// The tag is built from the table name, so lists for different tables get different tags.
		recyclerView.setTag(tableName + "_recyclerview");


		bind(navigation);

		if(tooltipContainer != null)
		{
			tooltipContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Removed first so that the tip is considered only once, on the first layout
					// pass, when the container's width is known.
					tooltipContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					if(onBoardingManager.tipShouldBeShowed(OnBoardingManager.Step.PASS))
					{
						// The last argument is half the container width, using integer division,
						// minus twice the DefaultSideMargin dimension in pixels. For example,
						// width 601 and margin 16 give 300 - 32 = 268.
						onBoardingManager.createToolTip(OnBoardingTipView.OnBoardingTipViewBuilder.DialogPosition.BELOW, OnBoardingManager.Step.PASS, getContext(), tooltipContainer, -172, (tooltipContainer.getWidth() / 2) - getResources().getDimension(R.dimen.DefaultSideMargin) * 2);
					}
				}
			});
		}
	}

	/**
	 * Calling this both switches the navigation and starts a reload. The search term is taken from
	 * the navigation only when it is a DiagnosisSearch.
	 */
	public void bind(DiagnosisNavigation navigation)
	{
		this.navigation = navigation;

		if(navigation instanceof DiagnosisSearch)
		{
			searchTerm = (((DiagnosisSearch) navigation).getSearchTerm());
		}


		fetchDatabase();
	}

	/**
	 * Passes the current node, which is null at the root, so the query returns that level's
	 * children filtered by searchTerm. A rejected promise is only logged, and the spinner then
	 * stays visible. An exception thrown while the query is being started leads instead to the
	 * database being replaced and the query rerun.
	 */
	public void fetchDatabase()
	{
		DeferredManager dm = new DefaultDeferredManager();

		try
		{
			dm.when(databaseAccess.findDiagnoses(navigation.getCurrent() != null ? navigation.getCurrent() : null, searchTerm, tableName)).done(new DoneCallback<ArrayList<Diagnoses>>()
			{
				@Override
				public void onDone(final ArrayList<Diagnoses> result)
				{
					updateUiWithResult(result);

				}
			}).fail(new FailCallback()
			{
				@Override
				public void onFail(Object result)
				{
					Log.i("---->", result.toString());
				}
			});
		}
		catch(Exception e)
		{
			// the local database is unusable: download it again, then retry
			databaseManager.deleteAndReFetchDatabaseWithoutAppRestart(getContext(), new DatabaseReFetchListener()
			{
				@Override
				public void databaseReady()
				{
					// Rebinding the unchanged navigation re-reads its search term and repeats the
					// same query against the new database.
					bind(navigation);
				}
			});

			e.printStackTrace();
		}
	}


	void updateUiWithResult(ArrayList<Diagnoses> result)
	{
		// Results can arrive after the fragment is detached or its view is gone, and then nothing
		// is touched.
		if(isAdded() && recyclerView != null)
		{
			// Clearing before adding means the list shows only this result. The root-level flag
			// follows whether the navigation has a current node.
			adapter.clear();
			adapter.setNavigation(navigation);
			adapter.addAll(result);
			adapter.setIsRootLevel(navigation.getCurrent() == null);
			adapter.notifyDataSetChanged();

			bindBreadCrumbs();

			// The header shows the same navigation as the list below it.
			displayNameView.bind(navigation);

			// The spinner is hidden only here, so it stays visible while a query is pending or
			// after one has failed.
			circularProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the crumbs from navigation entries 0 to getSize()-1 and hides the row when there
	 * are none. The layout manager and adapter are set again on each call. Afterwards the row
	 * scrolls to the newest crumb and the diagnosis list scrolls back to the top.
	 */
	public void bindBreadCrumbs()
	{
		if(isAdded())
		{
			if(recyclerView != null)
			{
				breadCrumbsAdapter.clear();
				breadcrumbs.clear();

				if(!(navigation.getSize() == 0))
				{
					breadCrumbsListView.setVisibility(View.VISIBLE);

					for(int i = 0; i < navigation.getSize(); i++)
					{
						breadcrumbs.add(new NavigationBreadcrumbItem(navigation.getDiagnosis(i)));
					}

					breadCrumbsAdapter.addAll(breadcrumbs);
				}
				else
				{
					breadCrumbsListView.setVisibility(View.GONE);
				}

				final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
				breadCrumbsListView.setLayoutManager(layoutManager);
				breadCrumbsListView.setAdapter(breadCrumbsAdapter);
				breadCrumbsAdapter.notifyDataSetChanged();

				// Scrolls to the deepest crumb, for example index 2 when the navigation has three
				// entries.
				breadCrumbsListView.scrollToPosition(breadcrumbs.size() - 1);
				recyclerView.scrollToPosition(0);
			}
		}
	}

	public String getSearchTerm()
	{
		return searchTerm;
	}

	/**
	 * Takes effect only on the next fetchDatabase; it does not trigger a reload on its own.
	 */
	public void setSearchTerm(String searchTerm)
	{
		this.searchTerm = searchTerm;
	}

	public String getTableName()
	{
		return tableName;
	}
}
