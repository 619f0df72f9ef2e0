/*
 * Settings row built only by its three factories. All of them go through set to fill the id,
 * background, icon, label and state, and nothing changes a row afterwards. The resource ids are
 * drawables from the app's R class.
 */
package com.pelviro.story.data;

import com.pelviro.story.R;

import java.io.Serializable;

/**
 * Row of a book's settings, built in code: 1 volume, 2 screen wake time, 3 favourite. state 1
 * shows an arrow to a further screen.
 */
public class CSet implements Serializable {
    private int id;
    private long storyId;
    private int bgRes;
    private int iconRes;
    private String name;
    private int state;

    /**
     * Private, so rows come only from the factories. The favourite row passes state 0, so it shows
     * no arrow.
     */
    private static CSet set(int id, int bgRes, int iconRes, String name, int state) {
        CSet set = new CSet();
        set.id = id;
        set.bgRes = bgRes;
        set.iconRes = iconRes;
        set.name = name;
        set.state = state;
        return set;
    }

    public static CSet volumeSet() {
        return set(1, R.drawable.qjkjstory_shape_feature_sky, R.drawable.qjkjstory_icon_volume, "音量调节", 1);
    }

    public static CSet wakeSet() {
        return set(2, R.drawable.qjkjstory_shape_feature_indigo, R.drawable.qjkjstory_icon_wake, "亮屏时长", 1);
    }

    /**
     * Shows whether the book is a favourite; with no book it reads as not one.
     */
    public static CSet likeSet(CBook book) {
        // Only a favoriteStatus of 1 counts as a favourite. Any other value, and a null book,
        // gives the unlike icon and the label for adding the book.
        boolean like = book != null && book.getFavoriteStatus() == 1;
        CSet set = set(3, R.drawable.qjkjstory_shape_feature_orange,
                like ? R.drawable.qjkjstory_icon_like : R.drawable.qjkjstory_icon_unlike,
                like ? "取消收藏" : "收藏故事", 0);
        // With a null book, storyId stays 0 and the row still shows in its not-a-favourite form.
        if (book != null) {
            set.storyId = book.getId();
        }
        return set;
    }

    public int getId() {
        return id;
    }

    public long getStoryId() {
        return storyId;
    }

    public int getBgRes() {
        return bgRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
