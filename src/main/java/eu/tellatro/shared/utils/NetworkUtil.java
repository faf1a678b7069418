/*
 * Classifies a Retrofit response by the status code of its raw response; hasAnyError is true only
 * for 418, not for other error codes.
 */
package eu.tellatro.shared.utils;

import retrofit2.Response;

public class NetworkUtil {

    private static final int ERROR_NOT_FOUND = 404;
    private static final int ERROR_RESPONSE_CODE = 418;

    public static boolean hasAnyError(Response response) {
        return response.raw().code() == ERROR_RESPONSE_CODE;
    }

    public static boolean isNotFound(Response response) {
        return response.raw().code() == ERROR_NOT_FOUND;
    }
}
