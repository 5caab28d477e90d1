// Stand-in for the analytics SDK's FlurryAgent: a local session and an in-memory event log
// instead of an upload to the analytics service.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every logged event in order, and logs it with Log when logging was enabled.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static final List<Event> events = new ArrayList<>();
    private static boolean logEnabled;
    private static boolean sessionActive;

    private FlurryAgent() {}

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        Event event = new Event(eventId, parameters);
        events.add(event);
        if (logEnabled) {
            Log.i(TAG, "event " + event.getName() + " " + event.getParams());
        }
    }

    public static synchronized void onEndSession(Context context) {
        sessionActive = false;
        if (logEnabled) {
            Log.i(TAG, "session ended");
        }
    }

    /**
     * Test hook: the events logged so far, oldest first (read-only view).
     */
    public static synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(events);
    }

    /**
     * Test hook: true between build(...) and onEndSession.
     */
    public static synchronized boolean isSessionActive() {
        return sessionActive;
    }

    private static void startSession(boolean withLog, FlurryAgentListener listener) {
        synchronized (FlurryAgent.class) {
            logEnabled = withLog;
            sessionActive = true;
            if (logEnabled) {
                Log.i(TAG, "session started");
            }
        }
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    /**
     * One logged event: its name and a read-only copy of its parameters (empty when none).
     */
    public static class Event {
        private final String name;
        private final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params == null
                    ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(params));
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * Configures the agent; build(...) starts the session.
     */
    public static class Builder {
        private boolean logEnabled;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (context == null || apiKey == null || apiKey.isEmpty()) {
                throw new IllegalArgumentException("context and apiKey are required");
            }
            startSession(logEnabled, listener);
        }
    }
}
