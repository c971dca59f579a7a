/* Part of the API gateway client's replacement (see ThorManager): a request's outcome. */
package com.jalnelix.android.lib.protocol.thor;

public abstract class ThorCallback<T> {
    public abstract void onSuccess(ThorStatus status, T result);

    public abstract void onFailure(ThorException e);
}
