/*
 * Page model built by initRank rather than parsed: initRank fixes the id and title. range is set
 * later through setRange. Both lists start empty, and callers add rows through the getters, which
 * return them directly.
 */
package com.pelviro.story.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the rank screen, built in code. id is the page's rank type (1 stories, 2 players)
 * and range the range type shown.
 */
public class CRank implements Serializable {
    private int id;
    private String title;
    private int range;
    private ArrayList<CRankNode> rankNodes = new ArrayList<>();
    private ArrayList<CRangeNode> rangeNodes = new ArrayList<>();

    public static CRank initRank(int type) {
        CRank rank = new CRank();
        rank.id = type;
        // Any type other than 1 gets the second title, so an unknown type reads like type 2.
        rank.title = type == 1 ? "故事排行榜" : "收听达人榜";
        return rank;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public ArrayList<CRankNode> getRankNodes() {
        return rankNodes;
    }

    public ArrayList<CRangeNode> getRangeNodes() {
        return rangeNodes;
    }
}
