/* Part of the API gateway client's replacement (see ThorManager): the status of a reply. */
package com.jalnelix.android.lib.protocol.thor;

import org.json.JSONObject;

public class ThorStatus {

    private final int code;
    private final int subCode;
    private final String message;
    private final String description;
    private final String traceId;

    ThorStatus(JSONObject status) {
        code = status.optInt("code", -1);
        subCode = status.optInt("subCode");
        message = status.optString("message");
        description = status.optString("description");
        traceId = status.optString("traceId");
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public String getTraceId() {
        return traceId;
    }
}
