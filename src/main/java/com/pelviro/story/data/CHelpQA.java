/*
 * Read-only pair of a help question and its answer; with no setters, the values come only from
 * deserialization.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Help question and answer, filled by Gson.
 */
public class CHelpQA implements Serializable {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
