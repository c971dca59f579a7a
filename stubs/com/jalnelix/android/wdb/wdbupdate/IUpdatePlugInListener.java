/* Part of the update server's stand-in (see WdUpdateFacade). */
package com.jalnelix.android.wdb.wdbupdate;

public interface IUpdatePlugInListener {
    void onUpdateReturn(int updateStatusCode);
}
