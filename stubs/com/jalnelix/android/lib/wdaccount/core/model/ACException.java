/* Part of the sign-in stand-in (see com.jalnelix.login.WdLogin): a failed account request. */
package com.jalnelix.android.lib.wdaccount.core.model;

public class ACException extends Exception {

    private final int code;
    private final int subCode;
    private final String description;

    public ACException(int code, int subCode, String message, String description) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getDescription() {
        return description;
    }
}
