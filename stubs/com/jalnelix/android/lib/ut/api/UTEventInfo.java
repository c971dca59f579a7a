/* Stand-in for the analytics library's event: the fields that are set, and their text. */
package com.jalnelix.android.lib.ut.api;

import org.json.JSONObject;

public final class UTEventInfo {

    private int eventId;
    private String page;
    private String arg1;
    private String arg2;
    private String arg3;
    private JSONObject args;
    private boolean success = true;
    private String module;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "eventId=" + eventId + " page=" + page + " arg1=" + arg1 + " arg2=" + arg2 + " arg3=" + arg3
                + " args=" + args + " success=" + success + " module=" + module;
    }

    public static final class Builder {

        private final UTEventInfo info = new UTEventInfo();

        public Builder setEventId(int eventId) {
            info.eventId = eventId;
            return this;
        }

        public Builder setPage(String page) {
            info.page = page;
            return this;
        }

        public Builder setArg1(String arg1) {
            info.arg1 = arg1;
            return this;
        }

        public Builder setArg2(String arg2) {
            info.arg2 = arg2;
            return this;
        }

        public Builder setArg3(String arg3) {
            info.arg3 = arg3;
            return this;
        }

        public Builder setArgs(JSONObject args) {
            info.args = args;
            return this;
        }

        public Builder setSuccess(boolean success) {
            info.success = success;
            return this;
        }

        public Builder setModule(String module) {
            info.module = module;
            return this;
        }

        public UTEventInfo build() {
            return info;
        }
    }
}
