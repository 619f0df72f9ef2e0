/*
 * Wraps the story server's player-facing HTTP endpoints (save records, labels, messages, atlas
 * entries, feedback, popups, purchases, gift codes, points shop, ratings, rankings and likes)
 * behind one shared instance. Each public method builds a JSON parameter object around the current
 * player id from PlayerInfo, sends a GET or POST through the HttpRequest singleton, and handles
 * the reply in an asynchronous callback. Most list callbacks turn each element of the response's
 * data array into a typed model with Gson and publish the result on the shared events bus under an
 * Event value, so screens subscribe to events instead of receiving return values. A few calls only
 * show a toast, or refresh player info and the shop list afterwards.
 */
package com.pelviro.story.data;

import com.google.gson.Gson;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.network.HttpCallback;
import com.pelviro.story.network.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordData {
    /**
     * Shared emitter for every result this class produces; listeners subscribe by Event value and
     * receive the payload passed to emit, such as an ArrayList of models or a raw JSONObject or
     * JSONArray.
     */
    public Events events = new Events();

    /**
     * The holder class below creates the instance the first time this is called, so every caller
     * gets the same object and the same events bus.
     */
    public static RecordData getInstance() {
        return SingletonInstance.inst;
    }

    // 全部存档
    public void globalRecords() {
        JSONObject params = new JSONObject();
        try {
            // A JSONException while building parameters aborts the call before any request is
            // sent, and no event is emitted.
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/playerArchive/allAutoArchive", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    // The data field is read without a null check, so if it is null or missing
                    // this throws, the catch below swallows it, and no RecordGlobal event fires.
                    JSONArray array = body.getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<CRecord> list = new ArrayList<CRecord>();
                    for (int i=0;i<array.length();i++) {
                        // Each array element is converted by Gson into a CRecord in server order.
                        CRecord record = gson.fromJson(array.getString(i), CRecord.class);
                        list.add(record);
                    }
                    events.emit(Event.RecordGlobal, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 局部存档
    public void localRecords(long bookId) {
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
            // Scopes the request to one story; the caller's bookId is sent as storyId.
            params.put("storyId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/playerArchive/recordList", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    ArrayList<CRecord> list = new ArrayList<CRecord>();
                    // A null data field still leads to an emit, with an empty list, so listeners
                    // always hear back when the request succeeds.
                    if (!body.isNull("data")) {
                        // Unlike the global list, the records sit one level deeper, under
                        // data.recordList.
                        JSONArray array = body.getJSONObject("data").getJSONArray("recordList");
                        Gson gson = new Gson();
                        for (int i=0;i<array.length();i++) {
                            CRecord record = gson.fromJson(array.getString(i), CRecord.class);
                            list.add(record);
                        }
                    }
                    events.emit(Event.RecordLocal, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 书籍标签信息
    public void labelList() {
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/api/category/list", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    ArrayList<CLabel> list = new ArrayList<CLabel>();
                    // Labels are emitted as an empty list when data is null, just as local records
                    // are.
                    if (!body.isNull("data")) {
                        JSONArray array = body.getJSONArray("data");
                        Gson gson = new Gson();
                        int round = 0;
                        for (int i=0;i<array.length();i++) {
                            CLabel label = gson.fromJson(array.getString(i), CLabel.class);
                            round += 1;
                            if (round == 3) {
                                round = 0;
                            }
                            list.add(label);
                        }
                    }
                    events.emit(Event.LabelList, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 保存存档
    // sortNum 为 1 时不提示
    public void saveRecord(long bookId, long chapterId, long plotId, String sceneMark, int sortNum, int voicePoint, String voiceUrl, int currentVoicePoint) {
        JSONObject param = new JSONObject();
        try {
            // Every argument is sent as is; sortNum also decides whether the success toast appears
            // once the server replies.
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("storyId", bookId);
            param.put("chapterId", chapterId);
            param.put("plotId", plotId);
            param.put("sceneMark", sceneMark);
            param.put("sortNum", sortNum);
            param.put("voicePoint", voicePoint);
            param.put("voiceUrl", voiceUrl);
            param.put("currentVoicePoint", currentVoicePoint);

            // Before the request, the voice point of the record StoryData returns for this lookup
            // is updated in memory, but only if story, chapter and plot all match. The local
            // record then already holds the new position without waiting for the server.
            CRecord lastRecord = StoryData.getInstance().getIndexRecord(true);
            if (lastRecord != null) {
                if (lastRecord.getStoryId() == bookId && lastRecord.getChapterId() == chapterId && lastRecord.getPlotId() == plotId) {
                    lastRecord.setVoicePoint(voicePoint);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().postRequest("story/playerArchive/archive", param, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                // The callback runs after the POST completes, so the toast confirms the server
                // reply, not the local change above.
                if (sortNum == 1) {
                    return;
                }
                UI.showToastShort("\u5b58\u6863\u6210\u529f");
            }
        });
    }

    /**
     * Reports how many seconds of a plot's audio the player listened to, tied to both player id
     * and user id.
     */
    public void saveTime(long bookId, long chapterId, long plotId, String voiceUrl, int listenSecond) {
        // Zero listened seconds sends nothing. A negative value is not filtered and is still
        // posted.
        if (listenSecond == 0) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
            params.put("storyId", bookId);
            params.put("userId", PlayerInfo.getInstance().getUserId());
            params.put("chapterId", chapterId);
            params.put("plotId", plotId);
            params.put("voiceUrl", voiceUrl);
            params.put("listenSecond", listenSecond);
            // Sent with a null listener, so the reply is ignored and nothing is emitted.
            HttpRequest.getInstance().postRequest("story/playerListenRecord", params, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void messageList() {
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/api/message/list", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    ArrayList<CMessage> list = new ArrayList<CMessage>();
                    if (!body.isNull("data")) {
                        JSONArray array = body.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i=0;i<array.length();i++) {
                            CMessage message = gson.fromJson(array.getString(i), CMessage.class);
                            // A message without an image that links to a book (linkId above zero)
                            // borrows that book's icon, if StoryData already knows the book. For
                            // example, a message with an empty img and linkId 12 takes book 12's
                            // icon, or keeps the empty img if book 12 is not loaded.
                            if ((message.getImg() == null || message.getImg().isEmpty()) && message.getLinkId() > 0) {
                                CBook book = StoryData.getInstance().getBook(message.getLinkId());
                                if (book != null) {
                                    message.setImg(book.getIcon());
                                }
                            }
                            list.add(message);
                        }
                        // Unlike most list methods here, MessageList is emitted only when data is
                        // present; a null data field produces no event at all.
                        events.emit(Event.MessageList, list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 已读消息
    public void readMessage(long messageId) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("messageId", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Fire-and-forget: a null listener means the read state is never confirmed back to the
        // caller.
        HttpRequest.getInstance().postRequest("story/api/message/read", param, null);
    }

    // 图鉴列表
    public void atlasList(long bookId) {
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
            params.put("storyId", bookId);
            // The type parameter is fixed at 1 for this atlas list request.
            params.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/playerLabel/list", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    ArrayList<CAtlas> list = new ArrayList<CAtlas>();
                    if (!body.isNull("data")) {
                        JSONArray array = body.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i=0;i<array.length();i++) {
                            CAtlas atlas = gson.fromJson(array.getString(i), CAtlas.class);
                            list.add(atlas);
                        }
                    }
                    events.emit(Event.AtlasList, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 图鉴领取
    public void getAtlas(long bookId, long labelId) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            // Only the label id is sent; bookId is not part of the request and is used only to
            // fill in the returned atlas locally.
            param.put("labelId", labelId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().postRequest("story/playerLabel/give", param, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    if (!body.isNull("data")) {
                        Gson gson = new Gson();
                        CAtlas atlas = gson.fromJson(body.getString("data"), CAtlas.class);
                        // The returned atlas is marked with status 1 and given the caller's
                        // storyId before listeners see it.
                        atlas.setStatus(1);
                        atlas.setStoryId(bookId);
                        // AtlasGet fires only when the server flags the entry as a popup (isPopup
                        // == 1); otherwise the claim finishes silently.
                        if (atlas.getIsPopup() == 1) {
                            events.emit(Event.AtlasGet, atlas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads a recorded voice clip as a base64 string with a fixed ".amr" suffix, then emits any
     * awards the server grants as a list of CAward, which may be empty.
     */
    public void feedback(String fileBase64, long storyId) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("userId", PlayerInfo.getInstance().getUserId());
            param.put("file", fileBase64);
            param.put("suffix", ".amr");
            param.put("storyId", storyId);
            HttpRequest.getInstance().postRequest("story/playerFeedback/save", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject body = (JSONObject) object;
                        ArrayList<CAward> list = new ArrayList<CAward>();
                        if (!body.isNull("data")) {
                            JSONArray array = body.getJSONArray("data");
                            Gson gson = new Gson();
                            for (int i=0;i<array.length();i++) {
                                CAward award = gson.fromJson(array.getString(i), CAward.class);
                                list.add(award);
                            }
                        }
                        events.emit(Event.Feedback, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void popupTip(int type, long storyId) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            // The popup config is requested per story and type, and the raw data object is
            // forwarded unparsed as the PopupTip payload.
            param.put("storyId", storyId);
            param.put("type", type);
            HttpRequest.getInstance().getRequest("story/configPopup/getPopup", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject body = (JSONObject) object;
                        if (!body.isNull("data")) {
                            JSONObject data = body.getJSONObject("data");
                            events.emit(Event.PopupTip, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void purchaseList() {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("userId", PlayerInfo.getInstance().getUserId());
            // Page and size are fixed, so only the first 20 goods are ever requested.
            param.put("page", 1);
            param.put("size", 20);
            HttpRequest.getInstance().postRequest("cif/member/goods/api/list", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject body = (JSONObject) object;
                        if (!body.isNull("data")) {
                            JSONObject obj = body.getJSONObject("data");
                            // PurchaseList is emitted only when both data and data.list are
                            // non-null; otherwise no event fires.
                            if (!obj.isNull("list")) {
                                JSONArray array = obj.getJSONArray("list");
                                ArrayList<CPurchase> list = new ArrayList<CPurchase>();
                                Gson gson = new Gson();
                                for (int i=0;i<array.length();i++) {
                                    CPurchase item = gson.fromJson(array.getString(i), CPurchase.class);
                                    list.add(item);
                                }
                                events.emit(Event.PurchaseList, list);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 礼包兑换
    public void codeExchange(String code) {
        JSONObject param = new JSONObject();
        try {
            // Keyed by user id, not player id, and sent through checkGet rather than getRequest,
            // with an extra false argument.
            param.put("userId", PlayerInfo.getInstance().getUserId());
            param.put("code", code);
            HttpRequest.getInstance().checkGet("operating/conversion/api/get", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject body = (JSONObject) object;
                        // The response code is compared as a string. 200 refreshes player info so
                        // the redeemed contents show up; three known codes get fixed messages, and
                        // any other code shows the server's own message field.
                        String codeType = body.getString("code");
                        if (codeType.equals("200")) {
                            UI.showToastShort("兑换成功");
                            PlayerInfo.getInstance().playerInfo();
                        } else if (codeType.equals("6021")) {
                            UI.showToastShort("礼包码不存在");
                        } else if (codeType.equals("6015")) {
                            UI.showToastShort("礼包码已失效");
                        } else if (codeType.equals("6020")) {
                            UI.showToastShort("相同礼包码仅能兑换1次");
                        } else{
                            String text = body.getString("message");
                            UI.showToastShort(text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 积分商城列表
    public void shopList() {
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", PlayerInfo.getInstance().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().getRequest("story/configStore/list", params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject body = (JSONObject) object;
                    ArrayList<CShopRow> list = new ArrayList<CShopRow>();
                    if (!body.isNull("data")) {
                        JSONArray array = body.getJSONArray("data");
                        Gson gson = new Gson();
                        // Items are packed two per row for display, and i is advanced inside the
                        // body. For example, 5 items become rows (0,1), (2,3) and (4,null), so a
                        // final odd item gets a null second slot.
                        for (int i=0;i<array.length();) {
                            CShopItem item1 = gson.fromJson(array.getString(i), CShopItem.class);
                            CShopItem item2 = null;
                            i += 1;
                            if (i < array.length()) {
                                item2 = gson.fromJson(array.getString(i), CShopItem.class);
                            }
                            i += 1;
                            CShopRow row = new CShopRow(item1, item2);
                            list.add(row);
                        }
                    }
                    events.emit(Event.ShopList, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 兑换某个积分商品
    public void getShopItem(long storeId) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HttpRequest.getInstance().postRequest("story/configStore/purchase", param, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                // After a successful purchase, player info, the shop list (which emits ShopList
                // again) and the head list are all refreshed, so points and stock on screen catch
                // up.
                UI.showToastShort("兑换成功");
                PlayerInfo.getInstance().playerInfo();
                RecordData.getInstance().shopList();
                PlayerInfo.getInstance().headList();
            }
        });
    }

    // 上传评分
    public void starRecord(double star) {
        // A rating needs a current book, since the story id comes from it; with none selected the
        // call does nothing.
        CBook book = StoryData.getInstance().getCurrentBook();
        if (book == null) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("starNum", star);
            param.put("storyId", book.getId());
            HttpRequest.getInstance().postRequest("story/playerStarRecord", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    UI.showToastShort("评分成功");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the raw data array as the StoryRanks payload without converting it into model
     * objects.
     */
    public void storyRanks() {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            HttpRequest.getInstance().getRequest("story/rank/storyList", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject body = (JSONObject) object;
                        if (!body.isNull("data")) {
                            JSONArray array = body.getJSONArray("data");
                            events.emit(Event.StoryRanks, array);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void rankList(int type, int range) {
        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            // rangeType is sent only when range is positive, so 0 or a negative value leaves it
            // out of the request.
            if (range > 0) {
                param.put("rangeType", range);
            }
            param.put("rankType", type - 1); // 接口的 rankType 从0开始
            HttpRequest.getInstance().getRequest("story/rank/list", param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject body = (JSONObject) object;
                        if (!body.isNull("data")) {
                            JSONObject data = body.getJSONObject("data");
                            // The caller's own 1-based type is written back into the data, so
                            // listeners see the value they asked for. For example, type 2 is sent
                            // as rankType 1, and the emitted data carries rankType 2.
                            data.put("rankType", type);
                            events.emit(Event.RankList, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * source picks the endpoint family (1 for comments, 2 or 3 for writes) and type picks the
     * action (1 for like, anything else for cancel). Any other source returns without sending
     * anything.
     */
    public void likeComment(int source, long id, int type) {
        String api = "";
        switch (source) {
            case 1:
                if (type == 1) {
                    api = "story/playerComment/like";
                } else {
                    api = "story/playerComment/cancelLike";
                }
                break;
            case 2:
            case 3:
                if (type == 1) {
                    api = "story/playerWrite/like";
                } else {
                    api = "story/playerWrite/cancelLike";
                }
                break;
            default:
                return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("playerId", PlayerInfo.getInstance().getPlayerId());
            param.put("targetId", id);

            // The reply is ignored; callers get no event confirming the like or cancel.
            HttpRequest.getInstance().postRequest(api, param, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holder idiom: the JVM initializes this nested class, and so creates inst, once, on the first
     * getInstance call.
     */
    private static class SingletonInstance{
        private static final RecordData inst = new RecordData();
    }

    public enum Event {
        RecordGlobal, // 全部存档
        RecordLocal, // 局部存档
        LabelList, // 书籍标签信息
        MessageList, // 消息列表
        AtlasList, // 图鉴列表
        AtlasGet, // 图鉴解锁
        Feedback, // 反馈回复
        PopupTip, // 弹窗提示
        PurchaseList, // 最新内购列表
        /**
         * ModuleList and ShopGet are never emitted by the methods shown here.
         */
        ModuleList,
        ShopList, // 商城列表
        ShopGet, // 积分物品兑换
        RankList, // 排行榜
        StoryRanks, // 故事熟读列表
    }

}
