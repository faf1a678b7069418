/*
 * Checks the JSON shapes exchanged with the server, on the plain JVM without Robolectric: enums
 * travel as number codes, and dates are read from epoch milliseconds or ISO text taken as UTC,
 * with any other text refused.
 */
package eu.tellatro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.util.Date;

import eu.tellatro.main.model.GameStateDTO;
import eu.tellatro.shared.model.UserDTO;

public class WireFormatsTest {
    /**
     * Only the date deserializer is registered, so the enum codes below come from the enum types
     * themselves.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

    @Test
    public void enumsTravelAsTheirNumberCodes() {
        // An enum is written as a quoted code, not as its name.
        assertEquals("\"1\"", gson.toJson(UserDTO.UserRole.DOCTOR));
        assertEquals(UserDTO.UserRole.NONE_OF_ABOVE, gson.fromJson("\"3\"", UserDTO.UserRole.class));
        // A bare number is read as well as a quoted one.
        assertEquals(UserDTO.MeasurementSystem.US_CUSTOMARY_ENUM, gson.fromJson("1", UserDTO.MeasurementSystem.class));
        assertEquals(GameStateDTO.GameState.LOGINWITHOUTSKIP,
                gson.fromJson("{\"gameState\":\"17\"}", GameStateDTO.class).getGameState());
    }

    @Test
    public void datesAreReadAsEpochMillisOrUtcIsoTextAndAnythingElseIsRefused() {
        assertEquals(new Date(86_400_000L), gson.fromJson("86400000", Date.class));
        // 86,400,000 ms is exactly one day after the epoch, so the zoneless text matches only if
        // it is read as UTC.
        assertEquals(new Date(86_400_000L), gson.fromJson("\"1970-01-02T00:00:00\"", Date.class));
        // The fraction .123 adds 123 ms to the same instant.
        assertEquals(new Date(86_400_123L), gson.fromJson("\"1970-01-02T00:00:00.123Z\"", Date.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("\"2 January 1970\"", Date.class));
    }
}
