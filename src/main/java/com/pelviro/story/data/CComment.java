/*
 * Holds one player comment, writing or topic as parsed from server JSON, plus the client-set
 * fields type, idx and topicRes. Like state and counts are kept as display strings and adjusted
 * locally by switchLike. Voice clips come from a comma-separated url string that is split on first
 * use. The test factories build fixed sample entries without server data.
 */
package com.pelviro.story.data;

import com.google.gson.annotations.SerializedName;
import com.pelviro.story.R;

import java.io.Serializable;
import java.util.Locale;

public class CComment implements Serializable {
    private long id;
    private int type;
    private int idx;
    private String name; //主题名
    private String playerId;
    private int playerIsMember; //1会员
    private String playerHeadImg;
    private String playerName;
    private String icon;
    /**
     * Gson reads this field from either the content key or the intro key.
     */
    @SerializedName(alternate = "intro", value = "content")
    private String content;
    /**
     * Filled from markType or tagType in the JSON.
     */
    @SerializedName(alternate = "tagType", value = "markType")
    private int markType;
    private int topicRes;
    private String address;
    private String createTime;
    private String bgImg;
    private String[] voiceList;
    private int voiceSeconds;
    private String voiceUrl;
    private String showLikeNum;
    private String showWatchNum;
    private int playerLikeType;

    public long getId() {
        return id;
    }

    public String getPlayerHeadImg() {
        return playerHeadImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlayerIsMember() {
        return playerIsMember;
    }

    public int getMarkType() {
        return markType;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getSec() {
        return voiceSeconds;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Missing counts read as "0".
     */
    public String getViewNum() {
        return showWatchNum == null ? "0" : showWatchNum;
    }

    public String getLikeNum() {
        return showLikeNum == null ? "0" : showLikeNum;
    }

    public int getLikeState() {
        return playerLikeType;
    }

    /**
     * Toggles the like state and adjusts the shown count when it parses as an int: "7" becomes "8"
     * on like and "6" on unlike. Unlike never lowers the count below 0, and text that does not
     * parse stays unchanged. Any non-zero state is treated as liked.
     */
    public void switchLike() {
        int like = -1;
        try {
            like = Integer.parseInt(showLikeNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playerLikeType == 0) {
            playerLikeType = 1;
            if (like >= 0) {
                showLikeNum = String.format(Locale.US, "%d", like + 1);
            }
        } else {
            playerLikeType = 0;
            if (like > 0) {
                showLikeNum = String.format(Locale.US, "%d", like - 1);
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getTopicRes() {
        return topicRes;
    }

    /**
     * The parameter is the list position, and its lowest bit picks one of two drawables. Positions
     * 0, 2 and 4 use the first, positions 1, 3 and 5 the second, and the drawable id, not the
     * position, is stored.
     */
    public void setTopicRes(int topicRes) {
        topicRes = topicRes & 1;
        this.topicRes = resList[topicRes];
    }

    public String getAddress() {
        return address;
    }

    /**
     * Splits voiceUrl on commas once and caches the resulting array.
     */
    public String[] getVoiceList() {
        if (voiceList == null) {
            voiceList = voiceUrl.split(",");
        }
        return voiceList;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Builds a fixed sample comment of type 1 with the given mark type.
     */
    public static CComment testComment(int markType) {
        CComment comment = new CComment();
        comment.type = 1;
        comment.markType = markType;
        comment.playerId = "123";
        comment.playerIsMember = 1;
        comment.voiceSeconds = 60;
        comment.content = "受打击了斯柯达吉林省开始的减肥斯柯达复健科旮旯里盛开的落实到科技数量时空来电数量大概率kg里盛开的历史历史 是开始的恢复";
        comment.playerName = "宝贝3252";
        return comment;
    }

    public static CComment testWriting(int markType, int type) {
        CComment comment = new CComment();
        comment.type = type;
        comment.markType = markType;
        comment.playerIsMember = 1;
        comment.playerId = "";
        comment.voiceSeconds = 60;
        comment.content = "受打击了斯柯达吉林省开始的减肥斯柯达复健科旮旯里盛开的落实到科技数量时空来电数量大概率kg里盛开的历史历史 是开始的恢复";
        comment.playerName = "宝贝3252";
        comment.name = "自由创作";
        comment.topicRes = R.drawable.qjkjstory_shape_bg_76d6b5;
        comment.address = "浙江";
        comment.createTime = "2024/12/20";
        return comment;
    }

    public static CComment testTopic() {
        CComment comment = new CComment();
        comment.type = 4;
        comment.content = "受打击了斯柯达吉林省开始的减肥斯柯达复健科旮旯里盛开的落实到科技数量时空来电数量大概率kg里盛开的历史历史 是开始的恢复";
        comment.name = "宝贝3252";
        comment.topicRes = R.drawable.qjkjstory_shape_bg_16_4fbf94;
        return comment;
    }

    /**
     * The two alternating topic backgrounds used by setTopicRes; their order decides which one
     * even positions get.
     */
    static int resList[] = {R.drawable.qjkjstory_shape_bg_76d6b5, R.drawable.qjkjstory_shape_bg_f59cb3};
}
