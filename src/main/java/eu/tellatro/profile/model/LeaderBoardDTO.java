package eu.tellatro.profile.model;

import com.google.gson.annotations.SerializedName;

import eu.tellatro.shared.model.DTO;

import java.util.List;

/**
 * One leaderboard: its kind and its rows in display order.
 */
public class LeaderBoardDTO extends DTO {

    protected Kind kind;
    protected List<ElementDTO> elements;

    public Kind getKind() {
        return kind;
    }

    public List<ElementDTO> getElements() {
        return elements;
    }

    /**
     * The constant name picks the title resource "LeaderBoard.<NAME>". Gson yields null for a code
     * it does not know.
     */
    public enum Kind {
        @SerializedName("0")
        WEEKLY,
        @SerializedName("1")
        MONTHLY,
        @SerializedName("2")
        ALL_TIME,
    }
}
