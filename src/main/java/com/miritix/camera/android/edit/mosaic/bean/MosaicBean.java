/*
 * Holds one mosaic option: display name, MosaicType, and drawable resource ids for its list icon
 * and brush icon. MosaicTypeAdapter shows defaultIcon, and MosaicImageView passes the bean to the
 * engine and reads its type and name.
 */
package com.miritix.camera.android.edit.mosaic.bean;

public class MosaicBean {
    private String mosaicName;
    private MosaicType type;
    private String url;
    /**
     * A value of 0 means no icon, and the adapter then skips setting the image.
     */
    private int defaultIcon;
    private int brushIcon;

    public MosaicBean(String mosaicName, MosaicType type, int defaultIcon, int brushIcon) {
        this.mosaicName = mosaicName;
        this.type = type;
        this.defaultIcon = defaultIcon;
        this.brushIcon = brushIcon;
    }

    public int getBrushIcon() {
        return brushIcon;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public String getMosaicName() {
        return mosaicName;
    }

    public MosaicType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MosaicBean{" +
                "mosaicName='" + mosaicName + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", defaultIcon=" + defaultIcon +
                ", brushIcon=" + brushIcon +
                '}';
    }
}
