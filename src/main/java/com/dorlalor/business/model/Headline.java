/*
 * Carries a headline's info, column and title as public fields with matching accessors, and is
 * Serializable so whole instances can go through Java serialization.
 */
package com.dorlalor.business.model;

import java.io.Serializable;

/**
 * 生活头条类
 */
public class Headline implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String info;

    /**
     * Unlike a usual setter, this returns the value it just stored, so the call can sit inside an
     * expression; setColumn and setTitle do the same.
     */
    public String setInfo(String info) {
        this.info = info;
        return info;
    }

    public String getInfo() {

        return info;
    }

    public String column;

    public String setColumn(String column) {
        this.column = column;
        return column;
    }

    public String getColumn() {

        return column;
    }

    public String title;

    public String setTitle(String title) {
        this.title = title;
        return title;
    }

    public String getTitle() {

        return title;
    }

}
