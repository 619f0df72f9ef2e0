/*
 * Groups small holders that carry a request or a result between managers and screens. They are
 * plain public-field objects with no logic, filled by their constructors or by direct assignment.
 */
package com.pelviro.story.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holders handed between the data managers and the screens, with public fields.
 */
public class CExtra {
    /**
     * A play request. voiceUrl, voiceSeek and voicePoint resume a saved position; an empty
     * voiceUrl starts the plot from its first voice.
     */
    public static class Play {
        public int voicePoint;
        /**
         * Defaults to empty rather than null, so a Play that is never given a resume position
         * still has the empty url.
         */
        public String voiceUrl = "";
        public int voiceSeek;
        public String sceneMark;
        public long plotId;
        public int jumpType;
        public long mapId;
        public int noRoute;
        /**
         * Typed Object; UI.showStoryBuy sends it on as String.valueOf(ret) under "ret".
         */
        public Object ret;

        /**
         * Only the plot fields are set here; the resume fields, mapId, noRoute and ret keep their
         * defaults until assigned.
         */
        public Play(int voicePoint, String sceneMark, int jumpType, long plotId) {
            this.voicePoint = voicePoint;
            this.sceneMark = sceneMark;
            this.jumpType = jumpType;
            this.plotId = plotId;
        }
    }

    /**
     * A page of a list: type is the request's mode and jump asks the screen to scroll to the
     * current entry.
     */
    public static class ListData<T> {
        public int type;
        public ArrayList<T> list;
        public boolean jump;

        public ListData(int type, ArrayList<T> list, boolean jump) {
            this.type = type;
            this.list = list;
            this.jump = jump;
        }
    }

    /**
     * Book rows of one list, keyed by its type and label.
     */
    public static class SubList {
        public int typeId;
        public long labelId;
        public ArrayList<CMainRow> list;

        public SubList(int typeId, long labelId, ArrayList<CMainRow> list) {
            this.typeId = typeId;
            this.labelId = labelId;
            this.list = list;
        }
    }

    public static class Award {
        public CAward award;
        public String intro;

        public Award(CAward award, String intro) {
            this.award = award;
            this.intro = intro;
        }
    }

    /**
     * What to share: context is the activity that shows the share screen.
     */
    public static class Share {
        /**
         * Typed Object; UI.getShare fills it with the top activity.
         */
        public Object context;
        public String msg;
        /**
         * Decoded by UI.getShare from a resource, or null when it is given res 0.
         */
        public Bitmap bitmap;
        public String img;
    }
}
