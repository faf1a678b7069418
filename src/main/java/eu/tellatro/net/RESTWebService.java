/*
 * Declares the patient API as a Retrofit interface, so each method becomes an unexecuted Call for
 * a path under API_VERSION whose JSON reply Gson turns into the declared DTO.
 * WebServerService.call() supplies the base URL, the shared Gson and the OkHttp client with its
 * header and logging interceptors, then creates the implementation. Callers usually hand the
 * returned Call to a CallExecutor, which reports analytics, shows error dialogs, retries and
 * reloads the game state on status 418. Parameters travel as query strings, JSON bodies or
 * headers, and the apiCall_* methods let a runtime path and parameter map reach endpoints not
 * declared here.
 */
package eu.tellatro.net;

import com.tellatro.patientapp.authentication.model.AuthTokenDTO;
import com.tellatro.patientapp.authentication.model.FirebaseTokenDTO;

import eu.tellatro.feedback.model.FeedbackDTO;
import eu.tellatro.invitefriends.model.InviteFriendsDTO;
import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.main.model.MainScreenDTO;
import eu.tellatro.main.model.PersonalUserReportInfoDTO;
import eu.tellatro.main.model.SolvedPatientDTO;
import eu.tellatro.new_login.model.NewsLetterSettingsScreenDTO;
import eu.tellatro.new_login.model.PersonalizationInfoDTO;
import eu.tellatro.new_subscription.SubscriptionScreenV2DTO;
import eu.tellatro.profile.model.LeaderBoardDTO;
import eu.tellatro.settings.model.MenuScreenDTO;
import eu.tellatro.shared.model.ConsentScreenDTO;
import eu.tellatro.shared.model.DetailedInfoTextDTO;
import eu.tellatro.shared.model.DiagnosticTestResultDTO;
import eu.tellatro.shared.model.FeedDTO;
import eu.tellatro.shared.model.MessageDTO;
import eu.tellatro.shared.model.PatientDTO;
import eu.tellatro.shared.model.ProfileImageUrlDTO;
import eu.tellatro.shared.model.ScoreDTO;
import eu.tellatro.shared.model.SolvedPatientScoreDTO;
import eu.tellatro.shared.model.StringResponseDTO;
import eu.tellatro.shared.model.SupportRequestDTO;
import eu.tellatro.shared.model.UserDTO;
import eu.tellatro.subscription.model.SubscriptionManagementInfoDTO;
import eu.tellatro.subscription.model.SubscriptionScreenDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RESTWebService {

    /**
     * The leading slash makes this an absolute path for Retrofit, so only the host of the base URL
     * is kept and any path on the base URL is replaced.
     */
    String API_VERSION = "/patient_api/";

    /**
     * The whole UserDTO is sent as a JSON body with the Gson built in WebServerService, and the
     * server's version of the user is returned.
     */
    @POST(API_VERSION + "registerUser")
    Call<UserDTO> registerUser (@Body UserDTO user);

    @POST(API_VERSION + "saveUserProfile")
    Call<UserDTO> saveUserProfile (@Body UserDTO user);

    @GET(API_VERSION + "currentUser")
    Call<UserDTO> getCurrentUser ();

    @GET(API_VERSION + "loginText")
    Call<StringResponseDTO> getLoginText ();

    @GET(API_VERSION + "loginTextV2")
    Call<StringResponseDTO> getLoginTextV2 ();

    @GET(API_VERSION + "roleText")
    Call<StringResponseDTO> getRoleText ();

    @POST(API_VERSION + "answerQuestion")
    Call<StringResponseDTO> answerQuestion (@Query("questionId") String questionId, @Query("answerId") String answerId);

    @POST(API_VERSION + "saveConsentScreen")
    Call<GameStateDTO> saveConsentScreen (@Body ConsentScreenDTO consentScreen);

    @GET(API_VERSION + "getFeedback")
    Call<FeedbackDTO> getFeedback ();

    /**
     * The body is typed as Object, so Gson serializes whatever runtime type the caller passes.
     */
    @POST(API_VERSION + "feedback")
    Call<FeedbackDTO> feedback (@Body Object feedback);

    @POST(API_VERSION + "menuItemToggle")
    Call<StringResponseDTO> menuItemToggle (@Query("id") String question, @Query("switchPosition") String position);

    @GET(API_VERSION + "welcomeText")
    Call<StringResponseDTO> getWelcomeText ();

    @GET(API_VERSION + "menuScreen")
    Call<MenuScreenDTO> getMenuScreen (@Query("id") String id);

    @GET(API_VERSION + "consentScreen")
    Call<ConsentScreenDTO> getConsentScreen (@Query("id") String id);

    @GET(API_VERSION + "registrationText")
    Call<StringResponseDTO> getRegistrationText ();

    @GET(API_VERSION + "leaderboards")
    Call<List<LeaderBoardDTO>> getLeaderboards ();

    /**
     * Username and password end up in the URL query string; WebServerService runs logged and
     * analytics URLs through redactPassword for this reason.
     */
    @POST(API_VERSION + "loginWithEmail")
    Call<UserDTO> loginWithEmail (@Query("username") String username, @Query("password") String password);

    @POST(API_VERSION + "rateThisApp ")
    Call<GameStateDTO> rateThisApp (@Query("location") String location, @Query("action") String action, @Query("controller") String controller);

    @GET(API_VERSION + "subscriptionManagementInfo")
    Call<SubscriptionManagementInfoDTO> getSubscriptionManagementInfo (@Query("platform") String platform);

    /**
     * The boolean is written into the URL as the text true or false.
     */
    @GET(API_VERSION + "subscriptionScreen")
    Call<SubscriptionScreenDTO> getSubscriptionScreen (@Query("platform") String platform, @Query("id") String id, @Query("fromScore") boolean fromScore);

    @GET(API_VERSION + "subscriptionScreenV2")
    Call<SubscriptionScreenV2DTO> getSubscriptionScreenV2 (@Query("platform") String platform);

    @POST(API_VERSION + "subscribeFromScoreScreen")
    Call<GameStateDTO> subscribeFromScoreScreen (@Query("location") String location, @Query("currentGameState") int currentGameState);

    /**
     * Void means Retrofit leaves the body null, so the CallExecutor for this call needs
     * emptyBodyExpected set or a 200 reply is treated as a server error; purchaseToken is a
     * header, which the logging interceptor redacts.
     */
    @POST(API_VERSION + "applyGoogleReceipt")
    Call<Void> applyGoogleReceipt (@Header("purchaseToken") String purchaseToken, @Query("packageName") String packageName, @Query("productId") String productId, @Query("price") String price, @Query("currency") String currency);

    @POST(API_VERSION + "applyPromoCode")
    Call<StringResponseDTO> applyPromoCode (@Query("promoCode") String promoCode);

    @GET(API_VERSION + "dev/diagtests/complexResult")
    Call<DiagnosticTestResultDTO> orderTestTest ();

    @POST(API_VERSION + "skip")
    Call<GameStateDTO> skip (@Query("currentGameState") int currentGameState);

    /**
     * A null oneSignalId leaves the header out of the request.
     */
    @POST(API_VERSION + "logout")
    Call<Void> logout (@Header("oneSignalId") String oneSignalId);

    /**
     * Exchanges the FirebaseTokenDTO body for an AuthTokenDTO; the later xAuthToken header is read
     * from the application, not from this result.
     */
    @POST(API_VERSION + "login")
    Call<AuthTokenDTO> login (@Header("oneSignalId") String oneSignalId, @Body FirebaseTokenDTO token);

    @GET(API_VERSION + "inviteFriendsScreen")
    Call<InviteFriendsDTO> getInviteFriendsScreenInfo (@Query("id") String id);

    @POST(API_VERSION + "submitInviteFriendsScreen")
    Call<GameStateDTO> setInviteFriendsScreenInfo (@Body InviteFriendsDTO inviteFriendsDTO);

    @GET(API_VERSION + "score")
    Call<ScoreDTO> getScore();

    @GET(API_VERSION + "gameState")
    Call<GameStateDTO> getGameState();

    /**
     * Both int parameters are always sent, while the Object body is serialized by its runtime
     * type; the same pattern is used by nextPatient.
     */
    @POST(API_VERSION + "startPatient")
    Call<FeedDTO> startPatient (@Query("specialization") int specialization, @Query("mode") int mode, @Body Object result);

    @POST(API_VERSION + "timerInteraction")
    Call<GameStateDTO> timerInteraction (@Query("action") String action, @Query("timerId") String timerId);

    @POST(API_VERSION + "tooltipInteraction")
    Call<Void> tooltipInteraction (@Query("tooltipInstanceId") String tooltipInstanceId, @Query("action") String action);

    @POST(API_VERSION + "adInteraction")
    Call<GameStateDTO> adInteraction (@Query("interaction") String interaction, @Query("rewardAmount") String rewardAmount, @Query("rewardCurrency") String rewardCurrency);

    /**
     * rating is a boxed Integer, so passing null drops the parameter from the URL, which an int
     * parameter cannot do.
     */
    @POST(API_VERSION + "finishPatient")
    Call<GameStateDTO> finishPatient (@Query("rating") Integer rating, @Query("OSVersion") String OsVersion, @Body Object object);

    @POST(API_VERSION + "nextPatient")
    Call<PatientDTO> nextPatient (@Query("specialization") int specialization, @Query("mode") int mode, @Body Object object);

    /**
     * The list is sent as a JSON array of strings.
     */
    @POST(API_VERSION + "orderMultipleTests")
    Call<DiagnosticTestResultDTO> orderMultipleTests(@Body List<String> testsExternalNames);

    @POST(API_VERSION + "orderTest")
    Call<DiagnosticTestResultDTO> orderTest(@Query("internalName") String internalName, @Body Object object);

    /**
     * The six apiCall_* methods differ only in HTTP method and in the DTO the reply is parsed
     * into, so the caller must pick the one matching what the endpoint at urlQuery returns; each
     * map entry becomes one query parameter.
     */
    @POST(API_VERSION + "{urlQuery}")
    Call<DiagnosticTestResultDTO> apiCall_POST_DiagnosticTestResult (@Path("urlQuery") String urlQuery, @QueryMap Map<String, String> routeParams);

    @GET(API_VERSION + "{urlQuery}")
    Call<DiagnosticTestResultDTO> apiCall_GET_DiagnosticTestResult (@Path("urlQuery") String urlQuery, @QueryMap Map<String, String> routeParams);

    @POST(API_VERSION + "{urlQuery}")
    Call<GameStateDTO> apiCall_POST_GamestateResponse (@Path("urlQuery") String urlQuery, @QueryMap Map<String, String> routeParams);

    @GET(API_VERSION + "{urlQuery}")
    Call<GameStateDTO> apiCall_GET_GamestateResponse (@Path("urlQuery") String urlQuery, @QueryMap Map<String, String> routeParams);

    @GET(API_VERSION + "{urlQuery}")
    Call<StringResponseDTO> apiCall_GET_StringResponse (@Path("urlQuery") String urlQuery, @QueryMap Map<String, String> routeParams);

    @POST(API_VERSION + "{urlQuery}")
    Call<StringResponseDTO> apiCall_POST_StringResponse (@Path("urlQuery") String urlQuery, @QueryMap Map<String, String> routeParams);

    /**
     * The path is submitDiagnosis while the method is submitDiagnoses; the analytics code in
     * WebServerService matches on the path text, so it also logs submitDiagnosisOrReferral for
     * this call and for referal.
     */
    @POST(API_VERSION + "submitDiagnosis")
    Call<ScoreDTO> submitDiagnoses (@Query("code") String code, @Query("confirmed") boolean confirmed, @Query("diagnosisListId") String diagnosisListId, @Body Object body);

    @POST(API_VERSION + "referal")
    Call<ScoreDTO> referal (@Query("referal") String referal, @Query("confirmed") boolean confirmed, @Body Object body);

    @GET(API_VERSION + "feed")
    Call<FeedDTO> getFeed ();

    @GET(API_VERSION + "mainScreen")
    Call<MainScreenDTO> getMainScreen ();

    @GET(API_VERSION + "message")
    Call<MessageDTO> getMessage ();

    @GET(API_VERSION + "solvedPatients")
    Call<List<SolvedPatientDTO>> getSolvedPatients ();

    @GET(API_VERSION + "solvedPatientScore")
    Call<SolvedPatientScoreDTO> getSolvedPatientScore (@Query("patientSessionId") String patientSessionId, @Query("userID") String userID);

    @GET(API_VERSION + "detailedInfoText")
    Call<DetailedInfoTextDTO> getDetailedInfotext ();

    @POST(API_VERSION + "submitSupportRequest")
    Call<Void> submitSupportRequest (@Body SupportRequestDTO supportRequest);

    @Multipart
    @POST(API_VERSION + "uploadImage")
    Call<ProfileImageUrlDTO> uploadProfileImage (@Part MultipartBody.Part file);

    @GET(API_VERSION + "newsLetterSettingsScreen")
    Call<NewsLetterSettingsScreenDTO> getNewsLetterSettingsScreen ();

    /**
     * The list of allowed preferences is sent as a JSON array; an empty list sends an empty array.
     */
    @POST(API_VERSION + "updateEmailPreferences")
    Call<StringResponseDTO> updateEmailPreferences (@Body ArrayList<String> allowedPreferences);

    @GET(API_VERSION + "weeklyPersonalUserReports")
    Call<PersonalUserReportInfoDTO> getWeeklyPersonalUserReports ();

    @POST(API_VERSION + "updateMeasurementSystem")
    Call<StringResponseDTO> updateMeasurementSystem (@Query("measurementSystem") int measurementSystem);

    @POST(API_VERSION + "submitPersonalizationInfo")
    Call<StringResponseDTO> submitPersonalizationInfo (@Body PersonalizationInfoDTO personalizationInfo);

    @POST(API_VERSION + "acknowledgeEventLogging")
    Call<StringResponseDTO> acknowledgeEventLogging (@Query("eventId") String eventId);

    /**
     * The annotation holds a full URL, so Retrofit ignores both the base URL and API_VERSION for
     * this call.
     */
    @POST("http://httpstat.us/500")
    Call<Void> internalError ();

}
