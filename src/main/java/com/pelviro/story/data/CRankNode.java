/*
 * Rank row that Gson fills. The screen then stamps the row's place and the page's rank type onto
 * it through setRank and setRankType.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Rank row filled by Gson: a player when playerId is set, otherwise a book. rankType is set by
 * the screen that shows it.
 */
public class CRankNode implements Serializable {
    private long id;
    private String playerId;
    private String name;
    private String icon;
    private String title;
    private String value;
    private int vipType;
    /**
     * Starts as the empty string, so getRank never returns null even before setRank.
     */
    private String rank = "";
    private int rankType;

    public long getId() {
        return id;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getVipType() {
        return vipType;
    }

    public String getRank() {
        return rank;
    }

    /**
     * Stores the place as text, so 3 becomes "3". Callers pass the number and read back the
     * string.
     */
    public void setRank(int rank) {
        this.rank = String.valueOf(rank);
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }
}
