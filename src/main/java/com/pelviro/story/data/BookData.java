/*
 * Keeps one shared, per-book cache of player comment pages, writing topics and route lists,
 * fetches them over HTTP and announces results through its own events object. Callers go through
 * getInstance and call openBook first, because the comment and upload calls do nothing while the
 * book id is 0. They then listen for Event.CommentList, whose payload carries the type, the whole
 * cached list and whether a page was appended, or for Event.RouteList, whose payload is the label
 * id to pass to getRouteList. Network callbacks change the same maps that callers read, and late
 * replies are dropped by comparing ids captured when the request was sent with the current state.
 */
package com.pelviro.story.data;

import com.google.gson.Gson;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.UI;
import com.pelviro.story.layer.WritingLayer;
import com.pelviro.story.manager.CUtils;
import com.pelviro.story.network.HttpCallback;
import com.pelviro.story.network.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookData {
    /**
     * Kinds emitted on events: CommentList after a comment or topic list changes or is served from
     * cache, and RouteList after a label's routes are stored.
     */
    public enum Event {
        CommentList,
        RouteList,
    }

    /**
     * Book the comment cache belongs to; it stays 0 until openBook is called, and while it is 0
     * getCommentList, uploadComment and getTopicList return at once.
     */
    private long _bookId;

    //评论列表
    private HashMap<Integer, ArrayList<CComment>> _commentMap;
    //评论状态
    private HashSet<Integer> _finishedTypes;
    //路线数据
    private HashMap<Long, ArrayList<CRoute>> _routeMap;
    //是否是点亮场景
    private int _lightShow;
    //路线
    private long _routeBook;
    //分享图标
    private String _shareImg;
    //分享信息
    private String _shareTxt;
    /**
     * Per-instance emitter for Event values; uploadComment emits on the global
     * Events.getInstance() instead.
     */
    public Events events;

    /**
     * Returns null when routes for this label have not been fetched, or were cleared because
     * getHistoryList or getExampleList switched to another book.
     */
    public ArrayList<CRoute> getRouteList(long labelId) {
        return _routeMap.get(labelId);
    }

    /**
     * Only the value 1 counts as lit; any other int passed to setLightShow reads as false.
     */
    public boolean isLightShow() {
        return _lightShow == 1;
    }

    public void setLightShow(int show) {
        _lightShow = show;
    }

    public String getShareImg() {
        return _shareImg;
    }

    public String getShareTxt() {
        return _shareTxt;
    }

    public void setShare(String shareImg, String shareTxt) {
        _shareImg = shareImg;
        _shareTxt = shareTxt;
    }

    private void clearShare() {
        _shareTxt = "";
        _shareImg = "";
    }

    public BookData() {
        _commentMap = new HashMap<>();
        _finishedTypes = new HashSet<>();
        _routeMap = new HashMap<>();
        _shareImg = "";
        _shareTxt = "";
        events = new Events();
    }

    public static BookData getInstance() {
        return BookData.SingletonInstance.inst;
    }

    /**
     * Lazy holder: the nested class is loaded, and the instance created, on the first getInstance
     * call, and JVM class initialisation guarantees this happens once.
     */
    private static class SingletonInstance {
        private static final BookData inst = new BookData();
    }

    /**
     * Comments and share text are dropped only when the id changes, so reopening the same book
     * keeps the cached pages and finished flags.
     */
    public void openBook(long bookId) {
        if (_bookId != bookId) {
            clearComments();
            clearShare();
        }
        _bookId = bookId;
    }

    public void clearComments() {
        _commentMap.clear();
        _finishedTypes.clear();
    }

    /**
     * Loads one comment list type: 1 player comments, 2 player writings, 3 writing history; any
     * other type does nothing. jump 0 asks for the first page and is answered from cache when one
     * is there. A non-zero jump asks for the page after the last cached item and is ignored once
     * that type is marked finished.
     */
    public void getCommentList(int type, int jump) {
        if (_bookId == 0) return;

        String url;
        switch (type) {
            case 1: {
                url = "story/playerComment/page";
            }
            break;

            case 2: {
                url = "story/playerWrite/page";
            }
            break;

            case 3: {
                url = "story/playerWrite/history";
            }
            break;

            default: {
                return;
            }
        }

        if (jump == 0 && _commentMap.containsKey(type)) {
            events.emit(Event.CommentList, new CExtra.ListData<>(type, _commentMap.get(type), false));
            return;
        }
        // A type is marked finished when a reply brings no data, and it stays so until
        // clearComments runs or the book changes.
        if (jump != 0 && _finishedTypes.contains(type)) return;

        JSONObject req = new JSONObject();
        try {
            req.put("playerId", PlayerInfo.getInstance().getPlayerId());
            req.put("isMember", PlayerInfo.getInstance().getIsMember());
            req.put("storyId", _bookId);
            long lastId = 0;
            // Paging cursor: the id of the last cached item goes out as bizId together with
            // jumpType. With nothing cached, the request looks the same as a first-page request
            // and lastId stays 0.
            if (jump != 0 && _commentMap.containsKey(type)) {
                ArrayList<CComment> commentArrayList = _commentMap.get(type);
                if (!commentArrayList.isEmpty()) {
                    req.put("jumpType", jump);
                    lastId = commentArrayList.get(commentArrayList.size() - 1).getId();
                    req.put("bizId", lastId);
                }
            }
            // Copied into an effectively final local so the callback can compare against it later.
            long finalLastId = lastId;
            HttpRequest.getInstance().postRequest(url, req, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object o) {
                    try {
                        ArrayList<CComment> ary;
                        // The list object kept in the map is reused and grown, so listeners that
                        // hold it see later pages appended.
                        if (_commentMap.containsKey(type)) {
                            ary = _commentMap.get(type);
                        } else {
                            ary = new ArrayList<>();
                            _commentMap.put(type, ary);
                        }


                        JSONObject resp = (JSONObject) o;
                        // An absent or empty data array ends paging for this type, but the current
                        // list is still emitted so the view can stop loading.
                        if (resp.isNull("data")) {
                            _finishedTypes.add(type);
                            events.emit(Event.CommentList, new CExtra.ListData<>(type, ary, jump != 0));
                            return;
                        }
                        JSONArray comments = resp.getJSONArray("data");
                        if (comments.length() == 0) {
                            _finishedTypes.add(type);
                            events.emit(Event.CommentList, new CExtra.ListData<>(type, ary, jump != 0));
                            return;
                        }
                        Gson gson = new Gson();
                        // Drops a stale page. If the cached tail no longer has the id this request
                        // was based on, another reply has already appended items. Example: a
                        // request goes out with lastId 42, an earlier reply then appends items
                        // ending at id 50, so 50 != 42 and this reply is discarded. An empty list
                        // passes, as on a first load.
                        if (!ary.isEmpty() && ary.get(ary.size() - 1).getId() != finalLastId) {
                            return;
                        }
                        ArrayList<CComment> lst = new ArrayList<>();
                        int i;
                        for (i = 0; i < comments.length(); ++i) {
                            CComment comment = gson.fromJson(comments.getString(i), CComment.class);
                            comment.setType(type);
                            // idx is the position across all pages: with 20 items cached, a page
                            // of 10 gets idx 20 to 29. setTopicRes(i) alternates the background by
                            // position within this page only.
                            comment.setIdx(ary.size() + i);
                            comment.setTopicRes(i);
                            lst.add(comment);
                        }
                        // Items are appended only after every one has parsed, so a parse exception
                        // leaves the cached list unchanged.
                        ary.addAll(lst);
                        events.emit(Event.CommentList, new CExtra.ListData<>(type, ary, jump != 0));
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
     * Posts recorded voice files as a comment (type 1) or a writing (type 2); it does nothing when
     * no book is open or the file list is empty.
     */
    public void uploadComment(int type, String tagName, int tagType, ArrayList<String> voiceUrlList) {
        if (_bookId == 0 || voiceUrlList.isEmpty()) return;
        // The book id is captured before the thread starts, so an openBook call during encoding
        // does not change which story the upload is for.
        long bookId = _bookId;
        // Base64 encoding of the files runs on a new background thread, not on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                switch (type) {
                    case 1: {
                        url = "story/playerComment";
                    }
                    break;
                    case 2: {
                        url = "story/playerWrite";
                    }
                    break;

                    default: {
                        return;
                    }
                }
                JSONObject req = new JSONObject();
                try {
                    PlayerInfo playerInfo = PlayerInfo.getInstance();
                    req.put("playerId", playerInfo.getPlayerId());
                    req.put("playerName", playerInfo.getUserName());
                    req.put("playerIsMember", playerInfo.getIsMember());
                    req.put("playerHeadImg", playerInfo.getHeadImg());
                    // The tag is sent only when both a positive tag type and a non-empty name are
                    // given.
                    if (tagType > 0 && !tagName.isEmpty()) {
                        req.put("tagType", tagType);
                        req.put("tagTitle", tagName);
                    }
                    req.put("storyId", bookId);
                    req.put("suffix", ".amr");
                    JSONArray voices = new JSONArray();
                    for (int i = 0; i < voiceUrlList.size(); ++i) {
                        String base64 = CUtils.file2Base64(voiceUrlList.get(i));
                        voices.put(base64);
                    }
                    req.put("fileList", voices);
                    // The reply is not inspected: any callback shows the success toast and asks
                    // WritingLayer to close.
                    HttpRequest.getInstance().postRequest(url, req, new HttpCallback.HttpClientListener() {
                        @Override
                        public void onCallback(Object o) {
                            UI.showToastShort("上传成功");
                            Events.getInstance().emit(Events.Event.CloseUI, WritingLayer.class);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the writing topics for a type and caches them in the same type-keyed map as
     * getCommentList. A type already cached by either method is therefore served from cache
     * without a request.
     */
    public void getTopicList(int type) {
        if (_bookId == 0) return;
        if (_commentMap.containsKey(type)) {
            events.emit(Event.CommentList, new CExtra.ListData<>(type, _commentMap.get(type), false));
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("playerId", PlayerInfo.getInstance().getPlayerId());
            req.put("storyId", _bookId);
            HttpRequest.getInstance().getRequest("story/playerWriteTags/list", req, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object o) {
                    try {
                        JSONObject resp = (JSONObject) o;
                        // With null data nothing is cached or emitted, so the next call sends the
                        // request again.
                        if (resp.isNull("data")) {
                            return;
                        }
                        JSONArray comments = resp.getJSONArray("data");

                        ArrayList<CComment> lst = new ArrayList<>();
                        // The list is stored before parsing and emitted whole; topics get no idx
                        // and alternate backgrounds by position.
                        _commentMap.put(type, lst);

                        Gson gson = new Gson();
                        for (int i = 0; i < comments.length(); ++i) {
                            CComment comment = gson.fromJson(comments.getString(i), CComment.class);
                            comment.setType(type);
                            comment.setTopicRes(i);
                            lst.add(comment);
                        }
                        events.emit(Event.CommentList, new CExtra.ListData<>(type, lst, false));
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
     * Turns a route reply into CRoute objects, replaces any list stored under labelId and emits
     * RouteList with that label. Null data leaves the previous entry in place and emits nothing.
     */
    private void _parseRoute(long labelId, Object res) {
        try {
            JSONObject resp = (JSONObject) res;
            if (resp.isNull("data")) {
                return;
            }

            JSONArray routes = resp.getJSONArray("data");
            Gson gson = new Gson();

            ArrayList<CRoute> lst = new ArrayList<>();
            for (int i = 0; i < routes.length(); i++) {
                CRoute cRoute = gson.fromJson(routes.getString(i), CRoute.class);
                lst.add(cRoute);
            }
            _routeMap.put(labelId, lst);
            events.emit(Event.RouteList, labelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取历史路线
    public void getHistoryList(long bookId, long labelId) {
        // The route cache holds one book at a time: asking for another book clears the routes of
        // every label before the request goes out.
        JSONObject req = new JSONObject();
        if (_routeBook != bookId) {
            _routeMap.clear();
        }
        _routeBook = bookId;
        try {
            req.put("playerId", PlayerInfo.getInstance().getPlayerId());
            req.put("storyId", bookId);
            // labelId is optional here. A value of 0 or less leaves the label parameter out, yet
            // the result is still stored under that labelId.
            if (labelId > 0) {
                req.put("labelId", labelId);
            }
            HttpRequest.getInstance().getRequest("story/playerMapHistory/page/history", req, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object o) {
                    // A reply for a book that is no longer current is dropped, since the map has
                    // already been cleared for the newer book.
                    if (bookId != _routeBook) return;
                    _parseRoute(labelId, o);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as getHistoryList but against the example endpoint, and labelId is always sent.
     */
    public void getExampleList(long bookId, long labelId) {
        if (_routeBook != bookId) {
            _routeMap.clear();
        }
        _routeBook = bookId;
        JSONObject req = new JSONObject();
        try {
            req.put("playerId", PlayerInfo.getInstance().getPlayerId());
            req.put("storyId", bookId);
            req.put("labelId", labelId);
            HttpRequest.getInstance().getRequest("story/playerMapExample/page/example", req, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object o) {
                    if (bookId != _routeBook) return;
                    _parseRoute(labelId, o);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
