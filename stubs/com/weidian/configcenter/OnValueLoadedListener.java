/* Part of the remote config client's replacement (see ConfigCenter). */
package com.weidian.configcenter;

public interface OnValueLoadedListener<T> {
    void onValueLoaded(T value);
}
