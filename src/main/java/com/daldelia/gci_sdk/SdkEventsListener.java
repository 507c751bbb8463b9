package com.daldelia.gci_sdk;

/**
 * Implemented by the SDK's caller to hear the page's session and close events.
 */
public interface SdkEventsListener {
    void onEventUserSessionToken(String userName, String sessionToken);

    void onEventPopUpClose();

    void onEventPagesClose();
}
