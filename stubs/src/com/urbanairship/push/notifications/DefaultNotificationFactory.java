/*
 * Stand-in for Urban Airship's notification factory (a push service, not rebuilt here).
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
    private int smallIconId;
    private int color;

    public DefaultNotificationFactory(Context context) {
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "smallIcon=" + smallIconId + " color=" + color;
    }
}
