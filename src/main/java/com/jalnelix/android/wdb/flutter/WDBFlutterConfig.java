package com.jalnelix.android.wdb.flutter;

/**
 * The remote config "Flutter", as JSON.parseObject fills it.
 */
public class WDBFlutterConfig {

    /**
     * Missing from the JSON, enable keeps its default, false.
     */
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
