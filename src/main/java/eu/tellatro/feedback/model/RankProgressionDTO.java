/*
 * Mutable holder for a user's XP state: total xp, the XP gained this time, the current rank, the
 * next rank and a gained rank, each with a getter and setter.
 */
package eu.tellatro.feedback.model;

import eu.tellatro.main.model.RankDTO;
import eu.tellatro.shared.model.DTO;

public class RankProgressionDTO extends DTO {

    protected int xp;
    protected int gainedXp;
    /**
     * The header view sets its progress bar maximum to nextRank's required XP minus this rank's,
     * so both must be non-null before binding.
     */
    protected RankDTO rank;
    protected RankDTO nextRank;
    protected RankDTO gainedRank;

    public RankProgressionDTO() {
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getGainedXp() {
        return gainedXp;
    }

    public void setGainedXp(int gainedXp) {
        this.gainedXp = gainedXp;
    }

    public RankDTO getRank() {
        return rank;
    }

    public void setRank(RankDTO rank) {
        this.rank = rank;
    }

    public RankDTO getNextRank() {
        return nextRank;
    }

    public void setNextRank(RankDTO nextRank) {
        this.nextRank = nextRank;
    }

    public RankDTO getGainedRank() {
        return gainedRank;
    }

    public void setGainedRank(RankDTO gainedRank) {
        this.gainedRank = gainedRank;
    }
}
