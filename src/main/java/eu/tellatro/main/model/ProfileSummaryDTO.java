/*
 * Holds a user's xp total together with the current rank, the next rank and a badge, all set and
 * read through plain accessors.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

public class ProfileSummaryDTO extends DTO {

	protected RankDTO nextRank;
	protected RankDTO rank;
	protected UserBadgeDTO userBadge;
	/**
	 * Plain int, and nothing here compares it with the requiredXp of either rank.
	 */
	protected int xp;

	public UserBadgeDTO getUserBadge() {
		return userBadge;
	}

	public void setUserBadge(UserBadgeDTO userBadge) {
		this.userBadge = userBadge;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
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

}
