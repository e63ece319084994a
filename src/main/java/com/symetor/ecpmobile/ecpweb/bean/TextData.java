/*
 * Serializable bean with no logic beyond its getters and setters, so instances can be stored or
 * passed whole. title and content stay null until they are set.
 */
package com.symetor.ecpmobile.ecpweb.bean;

import java.io.Serializable;

/**
 * One text item (id, title, content) shown beside a video.
 */
public class TextData implements Serializable {
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
