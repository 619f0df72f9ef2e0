/*
 * Route node record that Gson fills. The route screen later sets clickType, and emptyRoute builds
 * the footer rows by hand. Choices arrive as a JSON text, and getChoices parses it again on every
 * call, so a caller that needs the choices repeatedly should keep the result.
 */
package com.pelviro.story.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;

/**
 * Route node filled by Gson. A storyId of 0 marks a text-only footer row. clickType is set by
 * the route screen.
 */
public class CRoute implements Serializable {
    private long id;
    private long storyId;
    private String nodeName;
    private String sceneMark;
    private int mapType;
    private int choiceType;
    private String choiceContentListStr;
    private int clickType;

    public long getId() {
        return id;
    }

    public long getStoryId() {
        return storyId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getSceneMark() {
        return sceneMark;
    }

    public int getMapType() {
        return mapType;
    }

    public int getChoiceType() {
        return choiceType;
    }

    /**
     * The node's choices, each {status, content}, or null when it has none.
     */
    public JSONArray getChoices() {
        // A missing text and an empty text both mean no choices, so callers test for null rather
        // than for an empty array.
        if (choiceContentListStr == null || choiceContentListStr.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(choiceContentListStr);
        } catch (JSONException e) {
            // Text that is not a JSON array is logged and then treated like no choices.
            e.printStackTrace();
            return null;
        }
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * Only nodeName is set, so storyId stays 0 and the row counts as a footer. The other ids are 0
     * and sceneMark is null.
     */
    public static CRoute emptyRoute(String text) {
        CRoute route = new CRoute();
        route.nodeName = text;
        return route;
    }
}
