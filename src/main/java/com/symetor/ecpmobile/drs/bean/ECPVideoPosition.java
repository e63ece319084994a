/*
 * Bean for a positioned text item on TextData, holding a title, content, boxed start and end
 * times, a path and an editable marker. Its title and content accessors override TextData's and
 * read and write this class's own fields.
 */
package com.symetor.ecpmobile.drs.bean;

import android.support.annotation.Keep;

import com.symetor.ecpmobile.ecpweb.bean.TextData;

import java.io.Serializable;

@Keep
public class ECPVideoPosition extends TextData implements Serializable {
    private String title;
    private String content;
    /**
     * Boxed Integer, unlike DRSTextData's long times, so a missing start or end time stays null;
     * unboxing it into an int throws NullPointerException.
     */
    private Integer starttime;
    private Integer endtime;
    private String path;
    private String editable;

    /**
     * This override and its siblings use the fields declared here, so whatever TextData's own
     * versions do is bypassed for this type.
     */
    @Override
    public String getContent() {
        return content;
    }

    public String getEditable() {
        return editable;
    }

    public Integer getEndtime() {
        return endtime;
    }

    public String getPath() {
        return path;
    }

    public Integer getStarttime() {
        return starttime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public void setEndtime(Integer endtime) {
        this.endtime = endtime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStarttime(Integer starttime) {
        this.starttime = starttime;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Covers only the six fields declared here, not anything inherited from TextData.
        return "ECPVideoPosition{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", starttime=" + starttime +
                ", endtime=" + endtime +
                ", path='" + path + '\'' +
                ", editable='" + editable + '\'' +
                '}';
    }
}
