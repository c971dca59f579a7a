/* Part of the sign-in stand-in (see com.jalnelix.login.WdLogin): an account request's outcome. */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

public interface ACRequestInterface {
    void onRequestSuccess();

    void onRequestFail(ACException e);
}
