/*
 * Keeps the player's mission list and sends mission progress and reward claims to the story
 * server. taskList is cached here: taskList() clears and refills it from the server, then emits
 * TaskList with a null payload, so listeners read the cache through getTaskList. shareDone depends
 * on that cache, so a mission list must have been loaded before a share can be reported. Results
 * go out on the shared events bus, the same way RecordData publishes its results.
 */
package com.pelviro.story.data;

import com.google.gson.Gson;
import com.pelviro.story.core.Events;
import com.pelviro.story.network.HttpCallback;
import com.pelviro.story.network.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskData {
    /**
     * Cached missions, replaced in full on each successful taskList response. The getter returns
     * this live list, not a copy.
     */
    private ArrayList<CTask> taskList = new ArrayList<CTask>();
    /**
     * Looked up by checkRankInfo; nothing in this class adds entries to it.
     */
    private HashMap<String, CRank> rankMap = new HashMap<String, CRank>();

    public ArrayList<CTask> getTaskList() {
        return taskList;
    }

    public Events events = new Events();

    public static TaskData getInstance() {
        return TaskData.SingletonInstance.inst;
    }

    public void taskList() {
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/configMission/list", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    JSONArray array = body.getJSONArray("data");
                    Gson gson = new Gson();
                    // The old list is cleared only after the response arrives and its data array
                    // parses, so a failed request leaves the previous list in place.
                    taskList.clear();
                    for (int i=0;i<array.length();i++) {
                        CTask task = gson.fromJson(array.getString(i), CTask.class);
                        taskList.add(task);
                    }
                    // The payload is null on purpose; the new missions are read from taskList.
                    events.emit(Event.TaskList, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * tag is not sent to the server; it is paired with the award so listeners can tell which claim
     * the TaskAward event answers.
     */
    public void taskAward(long id, String tag) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("missionId", id);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().postRequest("story/configMission/award", param, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    JSONArray array = body.getJSONArray("data");
                    Gson gson = new Gson();
                    // Only the first element of data is used; an empty array throws here and no
                    // event is emitted.
                    CAward award = gson.fromJson(array.getString(0), CAward.class);
                    events.emit(Event.TaskAward, new CExtra.Award(award, tag));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void taskDone(long id) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("missionId", id);
            // Progress always goes up by exactly one step per call, and the reply is ignored.
            param.put("incrProgress", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().postRequest("story/configMission/incrProgress", param, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
            }
        });
    }

    public void shareDone() {
        // With no missions loaded there is nothing to match, so the share is not reported.
        if (taskList.isEmpty()) {
            return;
        }
        for (int i=0;i<taskList.size();i++) {
            // Only the first mission of type 6 gets progress; any later ones are left alone.
            if (taskList.get(i).getType() == 6) { // 分享任务
                taskDone(taskList.get(i).getId());
                break;
            }
        }
    }

    public void checkRankInfo(String idKey) {
        // Emits only on a cache hit; an unknown key produces no event.
        if (rankMap.containsKey(idKey)) {
            events.emit(Event.RankInfo, rankMap.get(idKey));
        }
    }

    private static class SingletonInstance{
        private static final TaskData inst = new TaskData();
    }

    public enum Event {
        TaskList,
        TaskAward,
        TaskShare,
        RankInfo
    }
}
