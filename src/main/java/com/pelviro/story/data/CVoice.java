/*
 * Clip record built in code rather than by Gson. The constructor takes the path, the list position
 * and the length. Only sec can be changed later, through setSec.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * A recorded clip: name is its file path, id its list position and sec its length.
 */
public class CVoice implements Serializable {
    private String name;
    private int id;
    private int sec;

    public CVoice(String filePath, int id, int sec) {
        this.name = filePath;
        this.id = id;
        this.sec = sec;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }
}
