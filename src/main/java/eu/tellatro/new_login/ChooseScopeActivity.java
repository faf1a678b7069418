package eu.tellatro.new_login;

import android.view.View;
import android.widget.ProgressBar;

import com.tellatro.patientapp.R;

import eu.tellatro.core.CoreActivity;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.net.WebServerService;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;
import eu.tellatro.shared.model.StringResponseDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Students' step after the level choice. It submits the personalization info collected so far and
 * then opens the unit choice, as ChooseLocationActivity does for the other roles.
 */
@EActivity(R.layout.activity_choose_scope)
public class ChooseScopeActivity extends CoreActivity {

    @Bean
    NavigationModule navigation;

    @Bean
    WebServerService webServerService;

    @ViewById
    ProgressBar progressBar;

    @Extra
    protected PersonalizationInfoDTO personalizationInfoDTO;

    @AfterViews
    protected void init() {
        progressBar.setVisibility(View.VISIBLE);
        submitPersonalizationInfo(personalizationInfoDTO);
    }

    @Background
    void submitPersonalizationInfo(PersonalizationInfoDTO personalizationInfoDTO) {
        webServerService.new CallExecutor<StringResponseDTO>(this, navigation, false, webServerService.call().submitPersonalizationInfo(personalizationInfoDTO))
                .enqueue(new WebServerService.RestCallback<StringResponseDTO>() {
                    @Override
                    public void onSuccess(Call<StringResponseDTO> call, Response<StringResponseDTO> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        ChooseBloodGlucoseUnitActivity_.intent(ChooseScopeActivity.this).start();
                        // Back from the unit choice returns to the level choice, not to this step.
                        finish();
                    }
                });
    }
}
