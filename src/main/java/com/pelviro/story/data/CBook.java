/*
 * Represents one story book entry and its display state, including favorite and like status.
 * Server fields are filled from outside and refreshed with copyBook, which also sets the loaded
 * flag. The like count is kept as a string and reformatted for display. The two bottom setters
 * turn an instance into a marker row for the end of a list.
 */
package com.pelviro.story.data;

import java.io.Serializable;
import java.util.Locale;

public class CBook implements Serializable {
    private long id;
    private String icon;
    private String img;
    private String name;
    private String title;
    private int patternType;
    private int labelBtn;
    private int propertyBtn;
    /**
     * Starts as an empty string, unlike the other text fields.
     */
    private String propertyName = "";
    private String propertyIcon;
    private int favoriteStatus;
    private int playerLikeType;//0 未点赞 1 已点赞
    private String likeNum;//点赞数
    private int series;
    private String voice;
    private boolean loaded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPatternType() {
        return patternType;
    }

    public void setPatternType(int patternType) {
        this.patternType = patternType;
    }

    public String getImg() {
        return img;
    }

    public int getPlayerLikeType() {
        return playerLikeType;
    }

    public void setPlayerLikeType(int playerLikeType) {
        this.playerLikeType = playerLikeType;
    }

    public int getPropertyBtn() {
        return propertyBtn;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyIcon() {
        return propertyIcon;
    }

    public void setPropertyIcon(String propertyIcon) {
        this.propertyIcon = propertyIcon;
    }

    /**
     * Counts of 10000 and up are shown in units of ten thousand with one decimal: 12345 gives
     * 1.2w, and 19999 rounds to 2.0w. Smaller counts, and text that does not parse as an int, are
     * returned unchanged.
     */
    public String getLikeNum() {
        try {
            //点赞做了特殊处理
            int x = Integer.parseInt(likeNum);
            if (x >= 10000) {
                return String.format(Locale.US, "%.1fw", x / 10000.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public int getLabelBtn() {
        return labelBtn;
    }

    public int getFavoriteStatus() {
        return favoriteStatus;
    }

    public int getSeries() {
        return series;
    }

    public void setFavoriteStatus(int favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public String getVoice() {
        return voice;
    }

    public void setLoaded() {
        this.loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Refreshes display fields from a newer copy; id, propertyBtn, propertyName and propertyIcon
     * keep their current values.
     */
    public void copyBook(CBook newBook) {
        icon = newBook.icon;
        img = newBook.img;
        name = newBook.name;
        title = newBook.title;
        patternType = newBook.patternType;
        labelBtn = newBook.labelBtn;
        favoriteStatus = newBook.favoriteStatus;
        playerLikeType = newBook.playerLikeType;
        series = newBook.series;
        likeNum = newBook.likeNum;
        voice = newBook.voice;
        loaded = true;
    }

    /**
     * Toggles the like state between 0 and 1 and moves the count by one, so state 0 with "41"
     * becomes state 1 with "42". Any other state changes nothing. A count that does not parse
     * leaves likeNum as it was, while the state still flips.
     */
    public void switchPlayerLike() {
        int delta = 0;
        //取反
        if (playerLikeType == 0) {
            playerLikeType = 1;
            delta = 1;
        } else if (playerLikeType == 1) {
            playerLikeType = 0;
            delta = -1;
        }

        //改变点赞数
        if (delta != 0) {
            try {
                int like = Integer.parseInt(likeNum);
                like += delta;
                likeNum = String.format(Locale.US, "%d", like);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * patternType -3 marks a footer row, and title carries a colour string here rather than a book
     * title.
     */
    public void setNormalBottom() {
        patternType = -3;
        name = "- 这里是世界边缘 -";
        title = "#384357";
    }

    /**
     * Same footer marker as setNormalBottom, with the registration text and a lighter colour.
     */
    public void setICPBottom() {
        patternType = -3;
        name = "ICP备案号\n浙ICP备2024070396号-2A";
        title = "#D7D6D6";
    }
}
