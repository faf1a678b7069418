/*
 * A Retrofit interface for the load balancer. Relative paths under API_VERSION are resolved
 * against the base URL that LoadBalancerServerService picks.
 */
package eu.tellatro.net;

import eu.tellatro.shared.model.ServerConfiguration;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoadBalancerRESTWebService {

    String API_VERSION = "/load_balancer/";

    /**
     * Asks for the server configuration, and the two flags say whether databases and image assets
     * should be included.
     */
    @GET(API_VERSION + "serverUrl")
    Call<ServerConfiguration> getServerUrl(@Query("apiLevel") int apiLevel, @Query("getDatabases") boolean
            getDatabases, @Query("getImageAssets") boolean getImageAssets);

    /**
     * Sends the user and debug secrets as headers, which the client's logger redacts.
     */
    @POST(API_VERSION + "setMode")
    Call<Void> setMode(@Query("mode") String mode, @Header("userSecret") String userSecret, @Header("debugSecret") String
            debugSecret);

}
