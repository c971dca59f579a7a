/* Stand-in for the analytics library's page alias: the name a page is tracked under. */
package com.jalnelix.android.lib.ut;

public interface IPageAlias {
    String spm();
}
