/*
 * Plain holder filled by gallery code. Its setters do no checks, so bucket id, name, count and
 * cover path are exactly what the caller stored, and the selected flag is written only through
 * setSelected.
 */
package com.miritix.camera.android.gallery.data;

/**
 * One album folder of the gallery: a media store bucket, its item count and the newest item as
 * cover.
 */
public class AlbumFolderBean {
    private String bucketId;
    private String name;
    private int count;
    private String coverPath;
    private boolean selected;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
