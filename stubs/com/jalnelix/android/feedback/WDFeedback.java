/*
 * Stand-in for the customer feedback service: starts its feedback page (not part of this module)
 * and answers the unread count it holds, 0 until a test sets it.
 */
package com.jalnelix.android.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WDFeedback {

    public static final String ACTION_FEEDBACK = "com.jalnelix.android.feedback.FEEDBACK";

    private static final WDFeedback INSTANCE = new WDFeedback();

    private String defaultFirstMessage;

    private int unreadCount;

    public static WDFeedback getInstance() {
        return INSTANCE;
    }

    public void setDefaultFirstMessage(String message) {
        defaultFirstMessage = message;
    }

    public void setUnreadFeedbackCount(int count) {
        unreadCount = count;
    }

    public void toFeedback(Context context, String headImgUrl) {
        Intent intent = new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra("defaultFirstMessage", defaultFirstMessage)
                .putExtra("headImgUrl", headImgUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void getUnreadFeedbackCount(UnreadCallback callback) {
        callback.onUnread(unreadCount);
    }

    public interface UnreadCallback {
        void onUnread(int unReadCount);
    }
}
