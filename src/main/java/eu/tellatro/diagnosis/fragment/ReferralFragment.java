/*
 * Shows a list of referrals. init creates a root ReferralNavigation and an adapter, then asks
 * databaseAccess for the referrals below the current node, passing this fragment as the
 * DatabaseHandler. Results arrive in databaseReady and replace the adapter contents. On a database
 * error the trace is printed, the local referral data is cleared, and the hosting activity is
 * asked to show the download error dialog.
 */
package eu.tellatro.diagnosis.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.tellatro.ReferralPickerActivity;
import eu.tellatro.core.CoreFragment;
import eu.tellatro.db.ReferralsDatabaseAccess;
import eu.tellatro.db.model.Referrals;
import eu.tellatro.diagnosis.adapter.ReferralsAdapter;
import eu.tellatro.diagnosis.model.ReferralNavigation;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.shared.DatabaseHandler;
import eu.tellatro.shared.DatabaseItem;

import java.util.ArrayList;
import java.util.List;

public class ReferralFragment
		extends CoreFragment
		implements DatabaseHandler
{

	protected RecyclerView recyclerView;

	protected ReferralsAdapter adapter;
	protected ArrayList<Referrals> referralsList;

	protected ReferralNavigation navigation;

	protected ReferralsDatabaseAccess databaseAccess;

	/**
	 * Always starts at the root, replacing any earlier navigation and list.
	 */
	protected void init()
	{
		referralsList = new ArrayList<>();

		navigation = new ReferralNavigation();

		adapter = new ReferralsAdapter(getContext());
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);

		bindSpecializations(navigation);
	}

	/**
	 * Does nothing when the fragment is detached, so no handler callback follows in that case.
	 */
	public void bindSpecializations(ReferralNavigation navigation)
	{
		if(isAdded())
		{
			databaseAccess.getReferrals(navigation.getCurrent() != null ? navigation.getCurrent() : null, null, this);
		}
	}

	protected void updateUiWithReferrals(List<Referrals> referrals)
	{
		if(isAdded())
		{
			adapter.clear();
			adapter.addAll(referrals);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void databaseReady(List<? extends DatabaseItem> items, ItemType itemType)
	{
		// Unchecked cast: the items are assumed to be Referrals, and itemType is not consulted.
		updateUiWithReferrals((List<Referrals>) items);
	}

	/**
	 * The host must be a ReferralPickerActivity, otherwise the cast below throws.
	 */
	@Override
	public void handleDatabaseError(Exception e)
	{
		e.printStackTrace();
		databaseAccess.clearDatabase();
		((ReferralPickerActivity) getActivity()).onError(e, DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG, false);
	}
}
