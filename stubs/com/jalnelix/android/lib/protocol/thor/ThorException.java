/* Part of the API gateway client's replacement (see ThorManager): a failed request. */
package com.jalnelix.android.lib.protocol.thor;

public class ThorException extends Exception {

    private final ThorStatus status;

    ThorException(ThorStatus status, String message) {
        super(message);
        this.status = status;
    }

    public int getCode() {
        return status.getCode();
    }

    public int getSubCode() {
        return status.getSubCode();
    }

    public String getDescription() {
        return status.getDescription();
    }

    public String getTraceId() {
        return status.getTraceId();
    }
}
