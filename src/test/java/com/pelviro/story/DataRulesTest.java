/*
 * Checks rules kept in the data classes without the app running. Gson builds each object from JSON
 * shaped as the server sends it, and the test reads the derived values. A saved record becomes
 * play data that resumes its point. A chapter index becomes a record that starts at its first
 * scene. A route node parses its choices from an embedded JSON string. Category rows and rank
 * pages get their defaults.
 */
package com.pelviro.story;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelviro.story.data.CExtra;
import com.pelviro.story.data.CIndex;
import com.pelviro.story.data.CMainRow;
import com.pelviro.story.data.CRank;
import com.pelviro.story.data.CRecord;
import com.pelviro.story.data.CRoute;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Rules that live in the data classes, on answers shaped as the server sends them. */
public class DataRulesTest {

    /**
     * One Gson serves every test; Gson holds no state between calls and is thread-safe.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void aRecordResumesWhereItWasSavedAndAChapterAtItsFirstScene() {
        // The record's currentVoicePoint 1500 becomes voiceSeek, while plotId, sceneMark,
        // voicePoint and voiceUrl carry over unchanged; jumpType is expected to be 0.
        CExtra.Play play = GSON.fromJson("{\"storyId\":101,\"chapterId\":1001,\"plotId\":10102,\"sceneMark\":\"s101_1\","
                + "\"voicePoint\":20,\"voiceUrl\":\"http://cdn.story.example/voice/101_1c.mp3\",\"currentVoicePoint\":1500,"
                + "\"storyName\":\"森林大冒险\",\"hasChapterNum\":1,\"totalChapterNum\":3}", CRecord.class).toPlayData();
        assertEquals(asList(20, "s101_1", 0, 10102L, "http://cdn.story.example/voice/101_1c.mp3", 1500),
                asList(play.voicePoint, play.sceneMark, play.jumpType, play.plotId, play.voiceUrl, play.voiceSeek));
        // A record built from a chapter index keeps its storyId and takes the chapter id and
        // startSceneMark, with plotId 0 and voiceSeek 0, so play starts at the chapter's first
        // scene.
        CRecord start = CRecord.fromIndex(GSON.fromJson("{\"id\":1002,\"storyId\":101,\"name\":\"第二章 森林深处\","
                + "\"startSceneMark\":\"s101_4\",\"branchMark\":0,\"needBuy\":true,\"readLock\":false}", CIndex.class));
        play = start.toPlayData();
        assertEquals(asList(101L, 1002L, "s101_4", 0L, 0, ""),
                asList(start.getStoryId(), start.getChapterId(), play.sceneMark, play.plotId, play.voiceSeek, play.voiceUrl));
    }

    @Test
    public void aRouteNodeReadsItsChoicesFromTheirText() throws Exception {
        // choiceContentListStr holds a JSON array as a string, escaped twice here, once for the
        // outer JSON and once for Java; getChoices parses it into a JSONArray of content and
        // status pairs.
        JSONArray choices = GSON.fromJson("{\"id\":50100,\"storyId\":101,\"nodeName\":\"岔路口\",\"sceneMark\":\"s101_2\",\"mapType\":1,"
                + "\"choiceType\":1,\"choiceContentListStr\":\"[{\\\"content\\\":\\\"走左边的小路\\\",\\\"status\\\":2},"
                + "{\\\"content\\\":\\\"走右边的小路\\\",\\\"status\\\":1}]\"}", CRoute.class).getChoices();
        assertEquals(asList("走左边的小路", 2, "走右边的小路", 1), asList(choices.getJSONObject(0).getString("content"),
                choices.getJSONObject(0).getInt("status"), choices.getJSONObject(1).getString("content"), choices.getJSONObject(1).getInt("status")));
        // A null choice string gives null, not an empty array, so callers must check for null.
        assertNull(GSON.fromJson("{\"id\":10108,\"storyId\":101,\"mapType\":3,\"choiceType\":0,\"choiceContentListStr\":null}", CRoute.class).getChoices());
    }

    @Test
    public void aCategoryMakesATitleRowAndRankPagesStartEmpty() throws Exception {
        CMainRow row = new CMainRow();
        // setTitle reads id, name and status from a category object and makes the row a Title row.
        row.setTitle(new JSONObject("{\"id\":2,\"name\":\"睡前故事\",\"status\":0,\"storyList\":[{\"id\":102}]}"));
        assertEquals(asList(CMainRow.RowType.Title, 2L, "睡前故事", 0), asList(row.getType(), row.getId(), row.getName(), row.getStatus()));
        // initRank numbers the two rank pages: 1 is the story ranking and 2 the players' ranking,
        // each starting with empty rank and range lists.
        CRank stories = CRank.initRank(1), players = CRank.initRank(2);
        assertEquals(asList(1, "故事排行榜", 2, "收听达人榜"), asList(stories.getId(), stories.getTitle(), players.getId(), players.getTitle()));
        assertTrue(players.getRankNodes().isEmpty() && players.getRangeNodes().isEmpty());
    }
}
