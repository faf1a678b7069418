/*
 * Shows leaderboards in a list, with a spinner to switch between them. init starts fetching all
 * leaderboards and sets up the RecyclerView, the success callback stores the list and builds the
 * spinner titles, and picking a title replaces the adapter's rows with that leaderboard's
 * elements. The spinner listener reads the shared leaderBoards list by position.
 */
package eu.tellatro.profile.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import eu.tellatro.core.CoreFragment;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;
import eu.tellatro.profile.adapter.LeaderboardAdapter;
import eu.tellatro.profile.model.LeaderBoardDTO;
import eu.tellatro.profile.model.LeaderBoardWrapper;
import eu.tellatro.shared.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LeaderboardFragment
    extends CoreFragment
{

    protected LeaderboardAdapter adapter;
    LeaderBoardWrapper leaderBoard;
    protected List<LeaderBoardDTO> leaderBoards;
    NavigationModule navigation;
    RecyclerView recyclerView;
    MaterialSpinner spinner;
    WebServerService webServerService;

    /**
     * The fetch is started before adapter is created, so adapter must be set by the time the
     * success callback leads to addLeaderBoardItems.
     */
    void init() {
        fetchLeaderBoard();
        adapter = new LeaderboardAdapter(getContext());
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    protected void fetchLeaderBoard() {
        webServerService.new CallExecutor<>(getActivity(), navigation, false, webServerService.call().getLeaderboards()).enqueue(new WebServerService.RestCallback<List<LeaderBoardDTO>>()
        {
            @Override
            public void onSuccess(final Call<List<LeaderBoardDTO>> call, final Response<List<LeaderBoardDTO>> response) {
                // A null body leaves the screen unchanged, because setUpSpinnerTitles returns
                // early on null.
                leaderBoards = response.body();
                setUpSpinnerTitles();
            }

        });
    }

    protected void addLeaderBoardItems(LeaderBoardDTO leaderBoard) {
        // Clearing first makes this a replacement of the rows rather than an append.
        adapter.clear();
        adapter.addAll(leaderBoard.getElements());
        adapter.notifyDataSetChanged();
    }

    protected void setUpSpinnerTitles() {
        // The spinner is null once the view is destroyed, and leaderBoards is null until a fetch
        // succeeds and empty when the server has no leaderboard. Each case leaves the screen
        // unchanged.
        if (spinner == null || leaderBoards == null || leaderBoards.isEmpty()) {
            return;
        }
        if (spinner.getItems() != null) {
            spinner.getItems().clear();
        }
        final List<String> leaderBoardTitles = new ArrayList<>();
        for (LeaderBoardDTO e : leaderBoards) {
            // The title resource name is "LeaderBoard." plus the enum constant name, so a kind
            // named X looks up LeaderBoard.X. Titles are built in list order, so spinner position
            // pos maps to leaderBoards.get(pos).
            leaderBoardTitles.add(getResources().getString(UiUtils.getStringResId(getContext(), "LeaderBoard." + e.getKind().name())));
        }
        spinner.setItems(leaderBoardTitles);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>()
        {
            @Override
            public void onItemSelected(final MaterialSpinner spinner, final int pos, final long id, final Object item) {
                addLeaderBoardItems(leaderBoards.get(pos));
            }

        });
        // Shows the first leaderboard right away; index 0 exists because the empty case returned
        // above.
        addLeaderBoardItems(leaderBoards.get(0));
    }

}
