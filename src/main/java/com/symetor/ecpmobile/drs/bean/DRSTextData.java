/*
 * Serializable value holder for a titled text segment of a procedure, with an int id, the
 * procedure id, a title, content, and start and end times as longs; it has only getters, setters
 * and toString.
 */
package com.symetor.ecpmobile.drs.bean;

import java.io.Serializable;

/**
 * It declares no serialVersionUID, so the default serial form follows these six fields, and
 * renaming or retyping one changes that form.
 */
public class DRSTextData implements Serializable {
    private int id;
    private String procedureId;
    private String title;
    private String content;
    private long starttime;
    private long endtime;

    public String getContent() {
        return content;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getId() {
        return id;
    }

    public String getProcedureId() {
        return procedureId;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProcedureId(String procedureId) {
        this.procedureId = procedureId;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // procedureId is left out, so log lines built from this string cannot tell segments of
        // different procedures apart.
        return "DRSTextData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", starttime=" + starttime +
                ", endtime=" + endtime +
                '}';
    }
}
