/*
 * Wraps a list of LeaderBoardDTO in a Serializable holder so it can travel as one value. The list
 * is stored as given, not copied.
 */
package eu.tellatro.profile.model;

import java.io.Serializable;
import java.util.List;

public class LeaderBoardWrapper implements Serializable{

    protected List<LeaderBoardDTO> leaderBoards;

    public LeaderBoardWrapper(List<LeaderBoardDTO> leaderBoards) {
        this.leaderBoards = leaderBoards;
    }

    public List<LeaderBoardDTO> getLeaderBoards() {
        return leaderBoards;
    }

    public void setLeaderBoards(List<LeaderBoardDTO> leaderBoards) {
        this.leaderBoards = leaderBoards;
    }
}
