/*
 * One row of a mixed list, where which fields matter depends on type, and type is decided by the
 * last setter called. setTitle reads a JSON category, setBot stores text in name, setBook fills
 * two book slots, and setTop and setTip set only the type. Switching type does not clear fields
 * left from an earlier one.
 */
package com.pelviro.story.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Row of the home and book lists, built in code. The setters pick the row type.
 */
public class CMainRow implements Serializable {
    /**
     * The ordinal is the list's view type.
     */
    public enum RowType {Top, Title, Bot, Tip, Book}

    /**
     * Null until one of the type setters runs.
     */
    private RowType type;
    private long id;
    private String name;
    private int status;
    /**
     * Set only through setColor; none of the type setters fill it.
     */
    private String color;
    private CBook book1;
    private CBook book2;
    private boolean border;

    public RowType getType() {
        return type;
    }

    public void setTop() {
        type = RowType.Top;
    }

    public void setTip() {
        type = RowType.Tip;
    }

    /**
     * Title row of a category: its id, name and status (1 shows "more").
     */
    public void setTitle(JSONObject category) throws JSONException {
        // type is set first, so if a key is missing or has the wrong type, the JSONException
        // leaves the row typed Title with only the fields read before it.
        type = RowType.Title;
        id = category.getLong("id");
        name = category.getString("name");
        status = category.getInt("status");
    }

    /**
     * Bottom row: name holds its text.
     */
    public void setBot(String text) {
        type = RowType.Bot;
        // Bottom rows reuse name for their text, so getName serves both title and bottom rows.
        name = text;
    }

    /**
     * Book row; book2 may be null for a half-filled row.
     */
    public void setBook(CBook book1, CBook book2) {
        // Rows can be filled one book at a time, so getBook2 must be checked for null.
        type = RowType.Book;
        this.book1 = book1;
        this.book2 = book2;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public CBook getBook1() {
        return book1;
    }

    public CBook getBook2() {
        return book2;
    }

    public boolean isBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }
}
