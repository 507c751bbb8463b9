/*
 * Stand-in for Fabric's Answers ContentViewEvent (an analytics service, not rebuilt here): a
 * screen view with its content name.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return "content " + contentName;
    }
}
