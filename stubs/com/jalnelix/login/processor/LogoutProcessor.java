/* Part of the sign-in stand-in (see WdLogin): runs after each logout. */
package com.jalnelix.login.processor;

public interface LogoutProcessor {
    void logoutSuccessProcess();
}
