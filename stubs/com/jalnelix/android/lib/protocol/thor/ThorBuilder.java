/* Part of the API gateway client's replacement (see ThorManager): one API request. */
package com.jalnelix.android.lib.protocol.thor;

import java.util.Map;

public class ThorBuilder {

    String scope;
    String name;
    String version;
    boolean encrypt;
    boolean auth;
    boolean callbackOnUI;
    Map<String, Object> request;

    public static ThorBuilder newThorBuilder() {
        return new ThorBuilder();
    }

    public ThorBuilder setScope(String scope) {
        this.scope = scope;
        return this;
    }

    public ThorBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ThorBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public ThorBuilder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public ThorBuilder setAuth(boolean auth) {
        this.auth = auth;
        return this;
    }

    public ThorBuilder setCallbackOnUI(boolean callbackOnUI) {
        this.callbackOnUI = callbackOnUI;
        return this;
    }

    public ThorBuilder setRequest(Map<String, Object> request) {
        this.request = request;
        return this;
    }
}
