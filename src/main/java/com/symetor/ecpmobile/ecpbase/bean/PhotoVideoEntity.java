/*
 * A Parcelable record for one photo or video item in a picker. It holds the path, size,
 * timestamps, rotation, an optional video thumbnail and duration, and the selection state.
 * setSelected stamps the current time into selectTime, and equals compares that stamp. The parcel
 * form writes every field except the thumbnail bitmap, so a copy rebuilt from a parcel always has
 * a null videoThumb.
 */
package com.symetor.ecpmobile.ecpbase.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class PhotoVideoEntity implements Parcelable {
    private int type;
    private String path;

    private long fileSize;

    private long dateTime;

    private boolean isCamera;

    private int degree = 0;

    private Bitmap videoThumb;//视频略缩图

    private long videoDuration;//视频播放时长

    private boolean isSelected;

    /**
     * Holds the millisecond time of the last setSelected(true), and 0 after deselection, unless
     * setSelectTime overrides it.
     */
    private long selectTime;

    public PhotoVideoEntity() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhotoVideoEntity that = (PhotoVideoEntity) o;
        // selectTime is part of equality. For example, two items with the same type, path and
        // size, one selected at time t and one unselected (selectTime 0), are not equal but have
        // the same hashCode. This is allowed, because hashCode uses only type, path and fileSize,
        // a subset of the compared fields.
        return type == that.type &&
                selectTime == that.selectTime &&
                fileSize == that.fileSize &&
                Objects.equals(path, that.path)
                ;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getDegree() {
        return degree;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPath() {
        return path;
    }

    public long getSelectTime() {
        return selectTime;
    }

    public int getType() {
        return type;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public Bitmap getVideoThumb() {
        return videoThumb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, path, fileSize);
    }

    public boolean isCamera() {
        return isCamera;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
        // Selecting and deselecting changes equals results, so the entity should not be mutated
        // this way while it sits in a HashSet or is used as a map key.
        selectTime = selected ? System.currentTimeMillis() : 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoThumb(Bitmap videoThumb) {
        this.videoThumb = videoThumb;
    }

    @Override
    public String toString() {
        return "PhotoVideoEntity{" +
                "type=" + type +
                ", path='" + path + '\'' +
                ", fileSize=" + fileSize +
                ", dateTime=" + dateTime +
                ", isCamera=" + isCamera +
                ", degree=" + degree +
                ", videoThumb=" + videoThumb +
                ", videoDuration=" + videoDuration +
                ", isSelected=" + isSelected +
                ", selectTime=" + selectTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // Booleans are written as the bytes 1 and 0, and videoThumb is omitted.
        dest.writeInt(this.type);
        dest.writeString(this.path);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.dateTime);
        dest.writeByte(this.isCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.degree);
        dest.writeLong(this.videoDuration);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.selectTime);
    }

    protected PhotoVideoEntity(Parcel in) {
        this.type = in.readInt();
        this.path = in.readString();
        this.fileSize = in.readLong();
        this.dateTime = in.readLong();
        // Any non-zero byte reads back as true.
        this.isCamera = in.readByte() != 0;
        this.degree = in.readInt();
        this.videoDuration = in.readLong();
        this.isSelected = in.readByte() != 0;
        this.selectTime = in.readLong();
    }

    public static final Creator<PhotoVideoEntity> CREATOR = new Creator<PhotoVideoEntity>() {
        @Override
        public PhotoVideoEntity createFromParcel(Parcel source) {
            return new PhotoVideoEntity(source);
        }

        @Override
        public PhotoVideoEntity[] newArray(int size) {
            return new PhotoVideoEntity[size];
        }
    };
}
