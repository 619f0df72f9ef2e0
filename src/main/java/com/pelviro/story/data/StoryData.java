/*
 * Keeps one shared cache of story data for the app and refreshes it over HTTP, telling listeners
 * through the public events object (play state and purchase closing go through the global Events).
 * Most public methods either re-emit their event at once when the cached data is already there, or
 * build a JSON body holding the player id, send a request, and in the callback parse the reply
 * into shared fields and then emit an Event. bookMap is the central store: parseBook reuses its
 * instances, so home rows, sub-list rows and the current book can all point at the same CBook.
 * Chapter paging keeps indexList as a window that grows at either end, and topFlag and botFlag
 * stop paging once a page comes back empty. Playback goes through playStory, which records the
 * requested scene mark before sending, so a reply whose scene mark no longer matches is dropped;
 * reset clears play state, config, home rows and modules but keeps books and sub-lists.
 */
package com.pelviro.story.data;

import com.google.gson.Gson;
import com.pelviro.story.StoryReceiver;
import com.pelviro.story.core.Events;
import com.pelviro.story.core.Storage;
import com.pelviro.story.core.UI;
import com.pelviro.story.manager.AudioPlayer;
import com.pelviro.story.network.HttpCallback;
import com.pelviro.story.network.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryData {
    /**
     * Holder-class idiom: the JVM creates the instance the first time getInstance touches this
     * class, and class initialization makes that creation thread-safe without locking.
     */
    private static class SingletonInstance {
        private static final StoryData inst = new StoryData();
    }

    public static StoryData getInstance() {
        return StoryData.SingletonInstance.inst;
    }

    /**
     * Payloads differ by event: StoryConfig carries the config key, StoryIndex a CExtra.ListData,
     * StoryListSub a CExtra.SubList, StoryMark and StoryLoaded the story id, StoryCover the raw
     * response, and StoryList, StoryLike and StoryRecord carry null.
     */
    public enum Event {
        StoryList,
        StoryConfig,
        StoryIndex,
        StoryPlay,
        StoryNeedBuy,
        StoryUnlock,
        StoryMark,
        StoryListSub,
        StoryLike,
        StoryLoaded,

        StoryCover,  //详情弹窗

        StoryRecord, //记录
    }

    /**
     * Books in server order as appended by checkData; storyList treats a non-empty list as already
     * fetched.
     */
    private ArrayList<CBook> bookList = new ArrayList<>();
    /**
     * Home page layout built by checkHomeList: top row, tip row, then a title row and pair rows
     * per category, then the footer row.
     */
    private ArrayList<CMainRow> rowList = new ArrayList<>();
    /**
     * Story id to book; entries added here persist across reset and are looked up by getBook,
     * setCurrentBook and the network callbacks.
     */
    private HashMap<Long, CBook> bookMap = new HashMap<>();
    /**
     * Per-key strings from the i18n endpoint and from otherConfig; getConfig checks this map
     * before configData.
     */
    private HashMap<String, String> configMap = new HashMap<>();
    /**
     * Chapter id to tip JSON for the current book only; setCurrentBook clears it when the book id
     * changes.
     */
    private HashMap<Long, JSONObject> tipMap = new HashMap<>();

    /**
     * Palette used by getColor; colorIdx walks it in turn and colorMap pins the result per key so
     * a list keeps its color.
     */
    private String[] colors = {"#616dc2", "#af61c5"};
    private int colorIdx = 0;
    private HashMap<Long, String> colorMap = new HashMap<>();

    private JSONObject configData;

    /**
     * Codes of modules whose status was 1 in the last getModuleList reply.
     */
    private ArrayList<String> moduleList = new ArrayList<>();

    /**
     * Cached sub-lists keyed by typeId, then labelId; typeId 1 with labelId 1 is the favorites
     * list, which favoriteStory edits in place.
     */
    private HashMap<Integer, HashMap<Long, ArrayList<CMainRow>>> subMap = new HashMap<>();

    private CBook currentBook;

    /**
     * Loaded chapter window for the open story, in display order; paging reads its first or last
     * id as the cursor.
     */
    private ArrayList<CIndex> indexList = new ArrayList<>();
    private CRecord indexRecord;
    private String indexDesc = "";
    private int hasChapterNum = 0;
    private int totalChapterNum = 0;

    /**
     * -1 until setPlayState is called and again after reset.
     */
    private int playState = -1;
    /**
     * Set when a previous-page or next-page reply is empty; indexList then refuses that direction
     * until a refresh clears them.
     */
    private boolean topFlag = false;
    private boolean botFlag = false;

    private long lastStoryId = -1;
    private long shareStoryId = 0;
    private long playBookId;

    /**
     * Listener hub for this class's Event values; it is separate from Events.getInstance(), which
     * setPlayState and storyUnlock use.
     */
    public Events events = new Events();

    /**
     * Returns the field itself, so callers see later appends from checkData.
     */
    public ArrayList<CBook> getBookList() {
        return bookList;
    }

    public ArrayList<CMainRow> getRowList() {
        return rowList;
    }

    /**
     * Gives each list a stable color: a fixed color for the favorites list (type 1, label 1),
     * otherwise the next palette entry the first time a key is seen. Example: the first new key
     * gets #616dc2, the second #af61c5, the third #616dc2 again, and repeating a key returns its
     * stored color.
     */
    public String getColor(int typeId, long labelId)
    {
        if (typeId == 1 && labelId == 1) return "#523B30";

        // Example: typeId 2, labelId 5 gives key 502; keys stay distinct only while typeId is
        // below 100.
        long key = labelId * 100 + typeId;

        if (colorMap.containsKey(key)) return colorMap.get(key);

        String color = colors[colorIdx];
        colorIdx++;
        // Wraps after index 1, matching the two-entry palette.
        if (colorIdx > 1) colorIdx = 0;
        colorMap.put(key, color);
        return color;
    }

    public boolean isModuleOpen(String mod) {
        return moduleList.contains(mod);
    }

    public ArrayList<CIndex> getIndexList() {
        return indexList;
    }

    /**
     * With force set, a missing record falls back to one built from the first loaded chapter;
     * without force, or with no chapters, it may return null.
     */
    public CRecord getIndexRecord(boolean force) {
        if (null == indexRecord && force && !indexList.isEmpty()) {
            CIndex index = indexList.get(0);
            indexRecord = CRecord.fromIndex(index);
        }
        return indexRecord;
    }

    public void setIndexRecord(CRecord v) {
        indexRecord = v;
    }

    public String getIndexDesc() { return indexDesc; }
    public int getHasChapterNum() { return hasChapterNum; }
    public int getTotalChapterNum() { return totalChapterNum; }

    /**
     * Listeners of the global PlayState event get no payload and read the value back through
     * getPlayState.
     */
    public void setPlayState(int v)
    {
        playState = v;
        Events.getInstance().emit(Events.Event.PlayState, null);
    }

    public int getPlayState()
    {
        return playState;
    }

    /**
     * True whenever the player tag is "question", whatever its state; for the "story" tag only
     * while preparing or playing; false for any other tag.
     */
    public boolean isPlayService()
    {
        AudioPlayer.State st;
        String tag = AudioPlayer.getInstance().getTag();
        if ("question".equals(tag)) return true;
        if ("story".equals(tag)) {
            st = AudioPlayer.getInstance().getState();
            if (st == AudioPlayer.State.Prepare || st == AudioPlayer.State.Play) return true;
        }
        return false;
    }

    public long getLastStoryId()
    {
        return lastStoryId;
    }

    public void setLastStoryId(long id)
    {
        lastStoryId = id;
    }

    public long getShareStoryId() { return shareStoryId; }

    public void setShareStoryId(long id) {
        shareStoryId = id;
    }

    public CBook getCurrentBook()
    {
        return currentBook;
    }

    public long getPlayBookId() {
        return playBookId;
    }

    public void setPlayBookId(long bookId) {
        this.playBookId = bookId;
    }

    /**
     * Changing to a different book drops cached chapter tips; with no current book lastId is 0, so
     * selecting id 0 keeps them.
     */
    public CBook setCurrentBook(long bookId) {
        long lastId = this.currentBook == null ? 0 : this.currentBook.getId();
        if (lastId != bookId) {
            tipMap.clear();
        }

        // An id not in bookMap clears the current book and returns null.
        if (bookMap.containsKey(bookId)) {
            this.currentBook = bookMap.get(bookId);
        } else this.currentBook = null;

        return this.currentBook;
    }

    public CBook getBook(long bookId)
    {
        if (bookMap.containsKey(bookId)) {
            return bookMap.get(bookId);
        }
        return null;
    }

    /**
     * Creates an id-only placeholder and replaces any existing entry for that id, unlike
     * addBook(CBook), which keeps the existing one.
     */
    public void addBook(long bookId) {
        CBook book = new CBook();
        book.setId(bookId);
        bookMap.put(bookId, book);
    }

    public void addBook(CBook book) {
        if (bookMap.containsKey(book.getId())) return;
        bookMap.put(book.getId(), book);
    }

    /**
     * bookList, bookMap, subMap, configMap and indexList survive; the next homeList and baseConfig
     * calls fetch again because rowList is empty and configData is null.
     */
    public void reset() {
        playState = -1;
        configData = null;
        rowList.clear();
        moduleList.clear();
    }

    /**
     * Interleaves the two columns as L0,R0,L1,R1,… and then appends the rest of the longer one.
     * Example: left 3, right 1 gives L0,R0,L1,L2. Books are appended and overwrite same-id entries
     * in bookMap. A parse error stops midway and keeps what was already added.
     */
    private void checkData(JSONObject data) {
        try {
            CBook book;
            JSONArray leftList = data.getJSONArray("leftList");
            JSONArray rightList = data.getJSONArray("rightList");
            Gson gson = new Gson();
            // The paired loop runs over the shorter column and the tail loop finishes the longer
            // one; equal lengths skip the tail.
            if (leftList.length() <= rightList.length()) {
                for (int i = 0; i < leftList.length(); i++) {
                    book = gson.fromJson(leftList.getString(i), CBook.class);
                    // Marks the book as fully loaded so parseBook will not overwrite it from a
                    // list entry.
                    book.setLoaded();
                    bookList.add(book);
                    bookMap.put(book.getId(), book);
                    book = gson.fromJson(rightList.getString(i), CBook.class);
                    book.setLoaded();
                    bookList.add(book);
                    bookMap.put(book.getId(), book);
                }
                for (int i = leftList.length(); i < rightList.length(); i++) {
                    book = gson.fromJson(rightList.getString(i), CBook.class);
                    book.setLoaded();
                    bookList.add(book);
                    bookMap.put(book.getId(), book);
                }
            } else {
                for (int i = 0; i < rightList.length(); i++) {
                    book = gson.fromJson(leftList.getString(i), CBook.class);
                    book.setLoaded();
                    bookList.add(book);
                    bookMap.put(book.getId(), book);
                    book = gson.fromJson(rightList.getString(i), CBook.class);
                    book.setLoaded();
                    bookList.add(book);
                    bookMap.put(book.getId(), book);
                }
                for (int i = rightList.length(); i < leftList.length(); i++) {
                    book = gson.fromJson(leftList.getString(i), CBook.class);
                    book.setLoaded();
                    bookList.add(book);
                    bookMap.put(book.getId(), book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void storyList() {
        // A list already fetched skips the request; books that other lists put into bookMap do not.
        if (bookList.size() > 0) {
            events.emit(Event.StoryList, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            // Each reply is appended through checkData, so the list is only built while it was
            // empty at call time.
            HttpRequest.getInstance().getRequest("story/configStory/pairList", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject ret = (JSONObject) object;
                        JSONObject data = ret.getJSONObject("data");
                        // checkData catches its own parse errors, so StoryList is still emitted
                        // with whatever books were added.
                        checkData(data);
                        events.emit(Event.StoryList, null);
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
     * Builds the home layout in rowList. Each category becomes a title row followed by rows of two
     * books, the second left null on an odd count. Example: a category with 3 stories gives title,
     * (s0, s1), (s2, null).
     */
    private void checkHomeList(JSONArray data) {
        try {
            JSONObject obj;
            JSONArray storyList;
            CMainRow row;

            //置顶栏
            row = new CMainRow();
            row.setTop();
            rowList.add(row);

            //提示栏
            row = new CMainRow();
            row.setTip();
            rowList.add(row);

            for (int i = 0; i < data.length(); i++) {
                obj = data.getJSONObject(i);
                row = new CMainRow();
                row.setTitle(obj);

                // Uses typeId 2 with the category id, the same key storyListSub uses for a
                // category list, so both screens share its color.
                String color = getColor(2, row.getId());
                row.setColor(color);

                rowList.add(row);

                storyList = obj.getJSONArray("storyList");
                // j advances twice per pass, once for each slot of the pair.
                for (int j = 0; j < storyList.length();) {
                    obj = storyList.getJSONObject(j);
                    CBook book1 = parseBook(obj);
                    j++;

                    CBook book2 = null;
                    if (j < storyList.length()) {
                        obj = storyList.getJSONObject(j);
                        book2 = parseBook(obj);
                    }
                    j++;

                    row = new CMainRow();
                    row.setColor(color);
                    row.setBook(book1, book2);
                    row.setBorder(true);
                    rowList.add(row);
                }
            }

            //备案栏
            row = new CMainRow();
            // Footer row carrying fixed text.
            row.setBot("ICP备案号\n浙ICP备2024070396号-2A");
            rowList.add(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the same StoryList event as storyList, so listeners of either list hear both.
     */
    public void homeList() {
        if (!rowList.isEmpty()) {
            events.emit(Event.StoryList, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            HttpRequest.getInstance().getRequest("story/api/category/homeList", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject json = (JSONObject) object;
                        JSONArray data = json.getJSONArray("data");
                        // Checked again in the callback so that overlapping requests do not append
                        // the layout twice.
                        if (rowList.isEmpty()) checkHomeList(data);
                        events.emit(Event.StoryList, null);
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
     * Caches each key after its first reply; an absent or "null" value is stored as an empty
     * string, so it is served from the cache too.
     */
    public void storyConfig(String key) {
        if (configMap.containsKey(key)) {
            events.emit(Event.StoryConfig, key);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("key", key);
            HttpRequest.getInstance().getRequest("story/i18n/get", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject json = (JSONObject) object;
                        String data = "";
                        if (!json.isNull("data")) {
                            data = json.getString("data");
                            if ("null".equals(data)) data = "";
                        }

                        configMap.put(key, data);
                        events.emit(Event.StoryConfig, key);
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
     * Lookup order is configMap, then the base config object; a missing key, a null value or a
     * read error gives an empty string.
     */
    public String getConfig(String key) {
        if (configMap.containsKey(key)) return configMap.get(key);
        if (configData == null) return "";
        if (configData.isNull(key)) {
            return "";
        } else {
            try {
                return configData.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Stored value is in seconds and the result is in milliseconds: nothing stored gives 15000,
     * "20" gives 20000, and a non-numeric value throws NumberFormatException to the caller.
     */
    public int getDisplayTime()
    {
        int v = 15;
        String txt = Storage.get("_wake_time_");
        if (txt != null && !txt.isEmpty()) v = Integer.parseInt(txt);
        return v * 1000;
    }

    /**
     * The reply's data field is itself a JSON string and is parsed into configData; on any failure
     * configData stays null, so the next call requests again.
     */
    public void baseConfig() {
        if (configData != null) {
            events.emit(Event.StoryConfig, "base_config");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("key", "base_config");

            HttpRequest.getInstance().getRequest("story/i18n/get", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject ret = (JSONObject) object;
                        String data = ret.getString("data");
                        configData = new JSONObject(data);
                        events.emit(Event.StoryConfig, "base_config");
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
     * Not cached: each call sends a request with an empty body, and the image value is stored in
     * configMap so getConfig can return it.
     */
    public void otherConfig() {
        JSONObject body = new JSONObject();
        HttpRequest.getInstance().getRequest("story/api/other/info", body, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                try {
                    JSONObject ret = (JSONObject) object;
                    JSONObject data = ret.getJSONObject("data");

                    configMap.put("vipGuideImg", data.getString("vipGuideImg"));
                    events.emit(Event.StoryConfig, "vipGuideImg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies one chapter page: type 0 replaces the window, 1 appends at the end, 2 inserts at the
     * front. Header fields planMsg, hasChapterNum and totalChapterNum are required; a missing one
     * throws, is caught, and no StoryIndex event fires. An archive in the reply replaces
     * indexRecord, while its absence leaves it as it was.
     */
    private void checkIndexData(JSONObject data, int type) {
        try {

            Gson gson = new Gson();
            if (!data.isNull("playerArchive")) {
                indexRecord = gson.fromJson(data.getString("playerArchive"), CRecord.class);
            }

            indexDesc = data.getString("planMsg");
            hasChapterNum = data.getInt("hasChapterNum");
            totalChapterNum = data.getInt("totalChapterNum");

            // A null or missing chapterId counts as 0, which also makes isImg true below.
            long chapterId = data.isNull("chapterId") ? 0 : data.getLong("chapterId");
            CIndex index;
            JSONArray chapterList = data.getJSONArray("chapterList");
            ArrayList<CIndex> addList = new ArrayList<>();
            boolean isImg = false;
            switch (type) {
                case 0: //刷新
                    // Cleared again so anything added between the request and this reply is
                    // dropped.
                    indexList.clear();
                    for (int i = 0; i < chapterList.length(); i++) {
                        index = gson.fromJson(chapterList.getString(i), CIndex.class);
                        index.setSpecial(chapterId);
                        indexList.add(index);
                    }
                    break;
                case 1: //下一页
                    // An empty page marks the end, and no further next-page requests are sent.
                    botFlag = chapterList.length() == 0;
                    for (int i = 0; i < chapterList.length(); i++) {
                        index = gson.fromJson(chapterList.getString(i), CIndex.class);
                        index.setSpecial(chapterId);
                        addList.add(index);
                        indexList.add(index);
                    }
                    break;
                case 2: //上一页
                    topFlag = chapterList.length() == 0;
                    // Iterates backwards and inserts at 0 so the page keeps server order. Example:
                    // window [a,b] and page [x,y,z] give [x,y,z,a,b]; addList then holds z,y,x.
                    for (int i = chapterList.length() - 1; i >= 0; i--) {
                        index = gson.fromJson(chapterList.getString(i), CIndex.class);
                        index.setSpecial(chapterId);
                        addList.add(index);
                        indexList.add(0, index);
                    }
                    break;
            }

            if (chapterId == 0) isImg = true;
            // For other type values the switch does nothing and the event carries an empty
            // addList.
            CExtra.ListData<CIndex> listData = new CExtra.ListData<>(type, addList, isImg);
            events.emit(Event.StoryIndex, listData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a chapter page for type 0 (refresh), 1 (after the last loaded chapter) or 2 (before
     * the first). Returns false without a request when that direction is exhausted or nothing is
     * loaded yet, and true once a request was attempted.
     */
    public boolean indexList(long storyId, int type, boolean real, long labelId) {
        long chapterId = 0;
        switch (type) {
            case 0: //刷新
                // A refresh resets the window, both end flags and the record before sending, so
                // the reply starts from a clean state.
                indexList.clear();
                topFlag = false;
                botFlag = false;
                indexRecord = null;
                break;
            case 1: //下一页
                if (botFlag || indexList.isEmpty()) return false;
                chapterId = indexList.get(indexList.size() - 1).getId();
                break;
            case 2: //上一页
                if (topFlag || indexList.isEmpty()) return false;
                chapterId = indexList.get(0).getId();
                break;
        }
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            body.put("realReqList", real);
            // A labelId of 0 is left out of the request.
            if (labelId != 0) body.put("labelId", labelId);

            // Only paging requests send a type and cursor; for an unknown type value the cursor
            // stays 0.
            if (type != 0) {
                body.put("type", type);
                body.put("chapterId", chapterId);
            }

            HttpRequest.getInstance().getRequest("story/configChapter/list", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject ret = (JSONObject) object;
                        JSONObject data = ret.getJSONObject("data");
                        // The callback applies the reply with the type given to this call.
                        checkIndexData(data, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each part is optional: text becomes a short toast and a non-empty voice URL plays under the
     * "indexTip" tag.
     */
    private void showIndexTip(JSONObject object) {
        try {

            if (!object.isNull("tipsText")) {
                String txt = object.getString("tipsText");
                UI.showToastShort(txt);
            }

            if (!object.isNull("tipsVoice")) {
                String voice = object.getString("tipsVoice");
                if (!voice.isEmpty()) {
                    AudioPlayer.getInstance().playAsync(voice, "indexTip", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tips are cached per chapter for the current book only; a reply with null data is not cached,
     * so it is asked for again next time.
     */
    public void indexTip(long storyId, long chapterId) {
        if (tipMap.containsKey(chapterId)) {
            JSONObject object = tipMap.get(chapterId);
            showIndexTip(object);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            body.put("chapterId", chapterId);
            HttpRequest.getInstance().getRequest("story/configChapter/getTipsByChapterId", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    // Drops the reply if the current book is gone or changed while the request was
                    // running.
                    if (currentBook == null || storyId != currentBook.getId()) {
                        return;
                    }
                    try {
                        JSONObject json = (JSONObject) object;
                        if (json.isNull("data")) return;

                        JSONObject data = json.getJSONObject("data");
                        tipMap.put(chapterId, data);
                        showIndexTip(data);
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
     * Fetches the plot for a scene and routes the reply: success opens the play screen, the two
     * purchase codes open the buy dialog, and any other code shows the server message. Calls with
     * a null or empty scene mark send nothing.
     */
    public void playStory(long storyId, CExtra.Play extra) {
        if (extra.sceneMark == null || extra.sceneMark.isEmpty()) return;

        // Recorded before sending; the callback compares against it so a reply for an older scene
        // mark is ignored.
        PlayData.getInstance().setReqSceneMark(extra.sceneMark);

        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());

            body.put("sceneMark", extra.sceneMark);
            // Optional fields are omitted when unset: plotId only when positive, jumpType and
            // mapId when nonzero.
            if (extra.plotId > 0) {
                body.put("plotId", extra.plotId);
            }

            if (extra.jumpType != 0) {
                body.put("jumpType", extra.jumpType);
            }
            if (extra.mapId != 0) {
                body.put("mapId", extra.mapId);
            }
            HttpRequest.getInstance().checkGet("story/configPlot/list", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    if (!extra.sceneMark.equals(PlayData.getInstance().getReqSceneMark())) {
                        return;
                    }
                    try {
                        // Stored before the code check, so the extra is kept even when the reply
                        // is an error.
                        PlayData.getInstance().setPlay(extra);
                        String code = ((JSONObject) object).getString("code");
                        if (code.equals("200")) {
                            Gson gson = new Gson();
                            CPlay cPlay = gson.fromJson(((JSONObject) object).getString("data"), CPlay.class);
                            PlayData.getInstance().setData(cPlay);
                            UI.openPlay(extra);
                        } else if (code.equals("191003") || code.equals("193004")) {
                            //需要购买
                            extra.ret = object;
                            UI.showStoryBuy(storyId, extra);
                        } else {
                            // These two codes only show the message; every other error code also
                            // cancels the notification and marks the story ended.
                            if (!code.equals("197001") && !code.equals("197002")) {
                                UI.storyAction(StoryReceiver.ACTION_NOTIFICATION_CANCEL);
                                PlayData.getInstance().setStoryEnd();
                            }
                            String message = ((JSONObject) object).getString("message");
                            UI.showToastShort(message);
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

    /**
     * Begins a story without touching indexList: it reads the chapter list with realReqList false,
     * then resumes from the player's archive when one exists, or starts at the first chapter's
     * start scene mark with noRoute set to 1. An empty chapter list throws on index 0, is caught,
     * and nothing plays.
     */
    public void startStory(long storyId) {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            body.put("realReqList", false);
            HttpRequest.getInstance().getRequest("story/configChapter/list", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject ret = (JSONObject) object;
                        JSONObject data = ret.getJSONObject("data");
                        Gson gson = new Gson();
                        if (!data.isNull("playerArchive")) {
                            CRecord record = gson.fromJson(data.getString("playerArchive"), CRecord.class);
                            playStory(record.getStoryId(), record.toPlayData());
                            return;
                        }
                        JSONArray chapterList = data.getJSONArray("chapterList");
                        CIndex index = gson.fromJson(chapterList.getString(0), CIndex.class);
                        CExtra.Play extra = new CExtra.Play(0, index.getStartSceneMark(), 0, 0L);
                        extra.noRoute = 1;
                        playStory(index.getStoryId(), extra);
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
     * Favorites rows hold books in pairs; this removes one book and shifts every later book back
     * one slot, dropping the last row if it empties. Example: (A,B),(C,D),(E,null) minus B gives
     * (A,C),(D,E).
     */
    private void removeLikeBook(ArrayList<CMainRow> books, CBook book) {
        long bookId = book.getId();
        CBook temp = null;
        int i = 0;
        for (; i < books.size(); i++) {
            CMainRow row = books.get(i);
            if (row.getBook1().getId() == bookId) {
                temp = row.getBook2();
                break;
            }
            if (row.getBook2().getId() == bookId) {
                temp = row.getBook1();
                break;
            }
        }
        // temp carries the book that moves into the freed slot; each row takes it plus the next
        // row's first book, and the next row's second book becomes the new carry.
        for (; i < books.size() - 1; i++) {
            CMainRow row = books.get(i);
            CMainRow row2 = books.get(i + 1);
            row.setBook(temp, row2.getBook1());
            temp = row2.getBook2();
        }
        // A null carry means the last row has no book left to hold.
        if (temp == null) {
            books.remove(books.size() - 1);
        } else {
            CMainRow row = books.get(books.size() - 1);
            row.setBook(temp, null);
        }
    }

    /**
     * Inserts a book at the front of the favorites rows, pushing every book forward one slot.
     * Example: (A,C),(D,E) plus X gives (X,A),(C,D),(E,null); if the last row had a free second
     * slot, no new row is added.
     */
    private void addLikeBook(ArrayList<CMainRow> books, CBook book) {
        CBook temp = book;
        for (int i = 0; i < books.size(); i++) {
            CMainRow row = books.get(i);
            CBook temp2 = row.getBook2();
            row.setBook(temp, row.getBook1());
            temp = temp2;
        }
        if (temp != null) {
            CMainRow row = new CMainRow();
            row.setBook(temp, null);
            row.setBorder(false);
            // A new overflow row gets the favorites color and no border, like rows from
            // storyListSub.
            row.setColor(getColor(1, 1));
            books.add(row);
        }
    }

    /**
     * Toggles the favorite state of a known book from its local status: 1 sends 0, anything else
     * sends 1; an unknown id sends nothing. Only a true reply updates the book, edits the cached
     * favorites list in place and emits StoryListSub, and then StoryMark with the id.
     */
    public void favoriteStory(long storyId) {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);

            CBook bk = getBook(storyId);
            if (bk == null) return;

            // The chosen status is captured for the callback, so the local update matches what was
            // sent.
            int status = bk.getFavoriteStatus() == 1 ? 0 : 1;
            body.put("status", status);
            HttpRequest.getInstance().postRequest("story/api/favorite/toggle", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object json) {
                    try {
                        JSONObject ret = (JSONObject) json;
                        if (ret.isNull("data")) {
                            return;
                        }
                        boolean flag = ret.getBoolean("data");
                        if (!flag) return;

                        CBook book = getBook(storyId);
                        if (book != null) {
                            book.setFavoriteStatus(status);
                        }
                        if (subMap.containsKey(1)) {
                            HashMap<Long, ArrayList<CMainRow>> map = subMap.get(1);
                            if (map != null && map.containsKey((long)1)) {
                                ArrayList<CMainRow> books = map.get((long) 1);
                                if (books != null && book != null) {
                                    if (status == 0) removeLikeBook(books, book);
                                    else addLikeBook(books, book);

                                    events.emit(Event.StoryListSub, new CExtra.SubList(1, 1, books));
                                }
                            }
                        }

                        events.emit(Event.StoryMark, storyId);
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
     * Reuses the CBook already in bookMap, so every list holds the same instance for an id. A book
     * only known by id (not loaded) is filled from this JSON; a loaded one is left as is. Returns
     * null if parsing fails.
     */
    private CBook parseBook(JSONObject obj) {
        CBook book = null;
        try {
            Gson gson = new Gson();
            long bookId = obj.getLong("id");
            if (bookMap.containsKey(bookId)) {
                book = bookMap.get(bookId);
                if (!book.isLoaded()) {
                    CBook temp = gson.fromJson(obj.toString(), CBook.class);
                    book.copyBook(temp);
                }
            } else {
                book = gson.fromJson(obj.toString(), CBook.class);
                bookMap.put(bookId, book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return book;
    }

    /**
     * Loads a sub-list as pair rows: typeId 1 with labelId 1 is favorites, 2 is a category with
     * labelId as its id, 3 is a series with labelId as the story id. A cached list is re-emitted
     * without a request; any other combination returns with neither a request nor an event.
     */
    public void storyListSub(int typeId, long labelId) {
        if (subMap.containsKey(typeId)) {
            HashMap<Long, ArrayList<CMainRow>> map = subMap.get(typeId);
            if (map != null && map.containsKey(labelId)) {
                ArrayList<CMainRow> books = map.get(labelId);
                events.emit(Event.StoryListSub, new CExtra.SubList(typeId, labelId, books));
                return;
            }
        }

        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());

            String url = "";
            switch (typeId) {
                case 1:
                    if (labelId == 1) url = "story/api/favorite/list";
                    break;
                case 2:
                    url = "story/api/category/storyList";
                    body.put("categoryId", labelId);
                    break;
                case 3:
                    url = "story/configStory/seriesList";
                    body.put("storyId", labelId);
                    break;
            }

            if (url.isEmpty()) return;

            HttpRequest.getInstance().getRequest(url, body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject json = (JSONObject) object;
                        JSONObject obj;
                        ArrayList<CMainRow> books = new ArrayList<>();
                        String color = getColor(typeId, labelId);
                        // Null data still caches an empty list, so later calls re-emit it instead
                        // of asking again.
                        if (!json.isNull("data")) {
                            JSONArray arr = json.getJSONArray("data");
                            CBook book1, book2;
                            CMainRow row;
                            // i advances twice per pass; an odd count leaves the last row's second
                            // slot null.
                            for (int i = 0; i < arr.length();) {
                                obj = arr.getJSONObject(i);
                                book1 = parseBook(obj);
                                i++;

                                book2 = null;
                                if (i < arr.length()) {
                                    obj = arr.getJSONObject(i);
                                    book2 = parseBook(obj);
                                }
                                i++;

                                row = new CMainRow();
                                row.setBook(book1, book2);
                                row.setBorder(false);
                                row.setColor(color);
                                books.add(row);
                            }
                        }
                        HashMap<Long, ArrayList<CMainRow>> map;
                        if (subMap.containsKey(typeId)) {
                            map = subMap.get(typeId);
                        } else {
                            map = new HashMap<>();
                            subMap.put(typeId, map);
                        }
                        if (map != null) map.put(labelId, books);

                        events.emit(Event.StoryListSub, new CExtra.SubList(typeId, labelId, books));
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
     * Not cached: each call requests the detail, sets the property name on a cached book, and
     * emits StoryCover with the raw reply. A null data field returns without the event, while a
     * parse error still emits it.
     */
    public void storyDetail(long storyId) {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            HttpRequest.getInstance().getRequest("story/configStory/detail", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject json = (JSONObject) object;
                        if (json.isNull("data")) {
                            return;
                        }
                        JSONObject detail = json.getJSONObject("data");

                        CBook book = getBook(storyId);
                        if (book != null) {
                            book.setPropertyName(detail.getString("propertyName"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    events.emit(Event.StoryCover, object);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a book already in bookMap is updated, and StoryLoaded fires only then.
     */
    public void storyInfo(long storyId) {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            HttpRequest.getInstance().getRequest("story/configStory/storyInfo", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        JSONObject json = (JSONObject) object;
                        if (json.isNull("data")) {
                            return;
                        }
                        CBook book = getBook(storyId);
                        if (book != null) {
                            Gson gson = new Gson();
                            CBook temp = gson.fromJson(json.getString("data"), CBook.class);
                            // The instance in bookMap is kept and updated, not replaced, so rows
                            // holding it stay valid.
                            book.copyBook(temp);
                            events.emit(Event.StoryLoaded, storyId);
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
     * Acts on the book that is current when called, even if the current book changes before the
     * reply. A like type of 1 sends a cancel, anything else a like, and only a true reply flips
     * the local flag and emits StoryLike.
     */
    public void storyLikeSwitch() {
        JSONObject body = new JSONObject();

        if (currentBook == null) return;
        CBook book = currentBook;
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", book.getId());
            String url = book.getPlayerLikeType() == 1 ? "story/configStory/cancelLike" : "story/configStory/like";

            HttpRequest.getInstance().postRequest(url, body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object json) {
                    try {
                        JSONObject ret = (JSONObject) json;
                        if (ret.isNull("data")) {
                            return;
                        }
                        boolean flag = ret.getBoolean("data");
                        if (!flag) return;
                        book.switchPlayerLike();
                        events.emit(Event.StoryLike, null);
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
     * Unlocks a chapter, and on a true reply closes the buy dialog through the global events,
     * refreshes player info, and plays the same extra again through playStory.
     */
    public void storyUnlock(long storyId, long chapterId, CExtra.Play extra) {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            body.put("chapterId", chapterId);
            HttpRequest.getInstance().postRequest("story/configChapter/scoreUnlock", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object json) {
                    try {
                        JSONObject ret = (JSONObject) json;
                        if (ret.isNull("data")) {
                            return;
                        }
                        boolean flag = ret.getBoolean("data");
                        if (!flag) return;
                        Events.getInstance().emit(Events.Event.CloseBuy, null);
                        PlayerInfo.getInstance().playerInfo();
                        playStory(storyId, extra);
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
     * Posts the player's choice and ignores the reply; content is sent as its JSON text, and a
     * null content throws outside the JSONException catch.
     */
    public void storyChoice(long storyId, long plotId, String sceneMark, int choiceType, JSONArray content) {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            body.put("storyId", storyId);
            body.put("choicePlotId", plotId);
            body.put("sceneMark", sceneMark);
            body.put("choiceType", choiceType);
            body.put("choiceContentListStr", content.toString());
            HttpRequest.getInstance().postRequest("story/playerChoice", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object json) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user id rather than the player id. The module list is cleared and rebuilt from
     * entries with status 1, and the event is emitted on PlayerInfo's events rather than this
     * class's.
     */
    public void getModuleList() {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("userId", playerInfo.getUserId());

            HttpRequest.getInstance().postRequest("operating/app/module/api/list", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object json) {
                    try {
                        JSONObject obj = (JSONObject) json;
                        JSONObject mod;
                        JSONArray data = obj.getJSONArray("data");
                        moduleList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            mod = (JSONObject) data.get(i);

                            if (mod.getInt("status") == 1) {
                                moduleList.add(mod.getString("code"));
                            }
                        }
                        PlayerInfo.getInstance().events.emit(RecordData.Event.ModuleList, obj);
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
     * Null until lastRecord gets its first reply.
     */
    private String txtRecord = null;

    public String getTxtRecord()
    {
        return txtRecord;
    }

    /**
     * Fetches the last auto-saved record and stores its story name, or a fixed placeholder message
     * when there is none, then emits StoryRecord with no payload.
     */
    public void lastRecord() {
        JSONObject body = new JSONObject();
        try {
            PlayerInfo playerInfo = PlayerInfo.getInstance();
            body.put("playerId", playerInfo.getPlayerId());
            HttpRequest.getInstance().getRequest("story/playerArchive/lastAutoArchive", body, new HttpCallback.HttpClientListener() {

                @Override
                public void onCallback(Object object) {
                    try {
                        String txt = "暂无播放记录，快开始探索吧~";
                        if (!((JSONObject) object).isNull("data")) {
                            JSONObject data = ((JSONObject) object).getJSONObject("data");
                            txt = data.getString("storyName");
                        }
                        txtRecord = txt;
                        events.emit(Event.StoryRecord, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
