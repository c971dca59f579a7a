/* Replacement for the image library's settings: keeps the traffic-save flag. */
package com.weidian.wdimage.imagelib;

public final class WdImage {

    private static final WdImage INSTANCE = new WdImage();

    private volatile boolean trafficSaveEnable;

    public static WdImage getInstance() {
        return INSTANCE;
    }

    public boolean isTrafficSaveEnable() {
        return trafficSaveEnable;
    }

    public void setTrafficSaveEnable(boolean trafficSaveEnable) {
        this.trafficSaveEnable = trafficSaveEnable;
    }
}
