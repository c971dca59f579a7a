/* Part of the sign-in stand-in (see WdLogin): runs after each login. */
package com.jalnelix.login.processor;

import com.jalnelix.login.model.response.LoginResponse;

public interface PostProcessor {
    void process(LoginResponse response);
}
