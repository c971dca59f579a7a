/*
 * Stand-in for the update server's client: update() reports to the listener the status it holds
 * (2 = a newer version); it holds none, and reports nothing, until a test sets one.
 */
package com.jalnelix.android.wdb.wdbupdate;

public final class WdUpdateFacade {

    private static boolean updateAutoPopup;

    private static IUpdatePlugInListener listener;

    private static Integer updateStatus;

    private WdUpdateFacade() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static boolean isUpdateAutoPopup() {
        return updateAutoPopup;
    }

    public static void setUpdatePlugInListener(IUpdatePlugInListener updateListener) {
        listener = updateListener;
    }

    public static void setUpdateStatus(Integer status) {
        updateStatus = status;
    }

    public static void update() {
        if (updateStatus != null && listener != null) {
            listener.onUpdateReturn(updateStatus);
        }
    }
}
