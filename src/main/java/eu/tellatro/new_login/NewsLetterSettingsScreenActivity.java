/*
 * Screen that loads newsletter email options from the server, lists them, and saves which of them
 * are switched on. init shows the spinner and requests the screen, and on success bind fills the
 * list, title, description, button and image before revealing the content. turnOnSwitch and
 * turnOffSwitch change the isOnByDefault flags inside the shared newsLetterSettingsScreen object
 * and then refresh the adapter. Saving sends the ids still marked on, and once that succeeds the
 * game state is fetched and passed to navigation. The view and service fields are left for a
 * subclass to assign before init runs.
 */
package eu.tellatro.new_login;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.net.WebServerService;
import eu.tellatro.new_login.adapter.NewsLetterOptionAdapter;
import eu.tellatro.new_login.model.EmailPreferenceDTO;
import eu.tellatro.new_login.model.NewsLetterSettingsScreenDTO;
import eu.tellatro.shared.model.StringResponseDTO;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Response;

public class NewsLetterSettingsScreenActivity extends CoreActivity {

    ProgressBar progressBar;
    RelativeLayout containerRoot;
    ListView optionContainer;
    ImageView newsLetterSettingsImageView;
    TextView newsLetterSettingsDescription;
    FancyButton newsLetterSettingsSaveButton;
    /**
     * Holds the last screen response; its option flags are the working state that the switches
     * edit and the save button reads.
     */
    NewsLetterSettingsScreenDTO newsLetterSettingsScreen;
    WebServerService webServerService;
    NavigationModule navigation;
    NewsLetterOptionAdapter adapter;

    public void init(){
        progressBar.setVisibility(View.VISIBLE);
        // The content stays hidden until bind has data to show.
        containerRoot.setVisibility(View.GONE);
        getNewsLetterSettingsScreen();
    }

    public void getNewsLetterSettingsScreen(){
        webServerService.new CallExecutor<NewsLetterSettingsScreenDTO>(this, navigation, false, webServerService.call().getNewsLetterSettingsScreen()).enqueue(new WebServerService.RestCallback<NewsLetterSettingsScreenDTO>(){
            @Override
            public void onSuccess(Call<NewsLetterSettingsScreenDTO> call, Response<NewsLetterSettingsScreenDTO> response) {
                newsLetterSettingsScreen = response.body();
                bind();
            }
        });
    }

    public void updateEmailPreferences(ArrayList<String> preferences){
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().updateEmailPreferences(preferences)).enqueue(new WebServerService.RestCallback<StringResponseDTO>(){
            @Override
            public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                // The game state is fetched only after the server has accepted the preferences, so
                // navigation moves on with the saved choices.
                fetchStatus();
            }
        });
    }

    public void newsLetterSettingsSaveButtonClick(){
        progressBar.setVisibility(View.VISIBLE);
        // Collects the ids of the options whose flag is on right now, which reflects the user's
        // toggles. For example, options A (on), B (off) and C (on) send [A, C]; if every option is
        // off, an empty list is sent.
        ArrayList<String> preferences = new ArrayList<>();
        for(EmailPreferenceDTO i : newsLetterSettingsScreen.getOptions()){
            if(i.isOnByDefault()){
                preferences.add(i.getId());
            }
        }
        updateEmailPreferences(preferences);
    }

    public void bind(){
        adapter = new NewsLetterOptionAdapter(newsLetterSettingsScreen.getOptions(), this);
        optionContainer.setAdapter(adapter);

        // A null or empty title falls back to an empty string, and the description and button text
        // below are handled the same way.
        String title = newsLetterSettingsScreen.getScreenTitle() != null && !newsLetterSettingsScreen.getScreenTitle().isEmpty() ? newsLetterSettingsScreen.getScreenTitle() : "";
        getSupportActionBar().setTitle(title);
        String description = newsLetterSettingsScreen.getDescription() != null && !newsLetterSettingsScreen.getDescription().isEmpty() ? newsLetterSettingsScreen.getDescription() : "";
        newsLetterSettingsDescription.setText(description);
        String saveButtonText = newsLetterSettingsScreen.getSaveButtonText() != null && !newsLetterSettingsScreen.getSaveButtonText().isEmpty() ? newsLetterSettingsScreen.getSaveButtonText() : "";
        newsLetterSettingsSaveButton.setText(saveButtonText);
        // A missing image name falls back to the default drawable. A name that matches no drawable
        // makes getIdentifier return 0, and the check below then switches to the same default.
        String imageName = newsLetterSettingsScreen.getImageName() != null && !newsLetterSettingsScreen.getImageName().isEmpty() ? newsLetterSettingsScreen.getImageName() : "ic_default_news_letter_icon";
        int imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
        if(imageId == 0){
            imageId = getResources().getIdentifier("ic_default_news_letter_icon", "drawable", getPackageName());
        }
        newsLetterSettingsImageView.setImageDrawable(getResources().getDrawable(imageId));

        // The spinner is swapped for the content only here, once everything above has been bound.
        progressBar.setVisibility(View.GONE);
        containerRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Switches on every option whose id matches (compareTo returning 0 means the strings are
     * equal), then recurses into each id in its children list, so the option's descendants are
     * switched on too. For example, A with children [B], where B has children [C], gives
     * turnOnSwitch(A) setting A, B and C. The adapter is refreshed at every level of the
     * recursion.
     */
    public void turnOnSwitch(String id){
        for(EmailPreferenceDTO i: newsLetterSettingsScreen.getOptions()){
            if(i.getId().compareTo(id) == 0){
                i.setOnByDefault(true);
                for(String s : i.getChildren()) {
                    turnOnSwitch(s);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike turnOnSwitch, this does not touch the children, so switching a parent off leaves its
     * descendants as they were.
     */
    public void turnOffSwitch(String id){
        for(EmailPreferenceDTO i: newsLetterSettingsScreen.getOptions()){
            if(i.getId().compareTo(id) == 0){
                i.setOnByDefault(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    void fetchStatus(){
        webServerService.new CallExecutor<GameStateDTO>(this, navigation, false, webServerService.call().getGameState()).enqueue(new WebServerService.RestCallback<GameStateDTO>(){
            @Override
            public void onSuccess(Call<GameStateDTO> call, Response<GameStateDTO> response) {
                // The spinner shown by the save click is hidden on success and again on a custom
                // error, so neither outcome leaves it spinning.
                progressBar.setVisibility(View.GONE);
                // navigation chooses the next screen from the returned game state.
                navigation.processGameState(NewsLetterSettingsScreenActivity.this, response.body());
            }

            @Override
            public void onCustomError(Call<GameStateDTO> call, Throwable t) {
               super.onCustomError(call, t);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
