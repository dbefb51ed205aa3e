// Stand-in for Firebase's RemoteMessage (the real one comes from Google's push server): a push
// message with an optional notification part and its data.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;

    /** A null body makes a data-only message, with no notification part. */
    public RemoteMessage(String body, Map<String, String> data) {
        this.notification = body == null ? null : new Notification(body);
        this.data = data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Null when built with null, unlike the real one.
     */
    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
