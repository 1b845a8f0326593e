// Stand-in for the AppsFlyer SDK (com.appsflyer): it keeps the key it was started with and records
// each event logged (name and values) in memory; nothing goes to a network.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One logged event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The conversion listener is ignored here, so its callbacks never run, unlike the AppsFlyer
     * SDK, which reports attribution to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public synchronized void logEvent(Context context, String name, Map<String, Object> values) {
        if (started) {
            events.add(new Event(name, values == null ? new HashMap<>() : new HashMap<>(values)));
        }
    }

    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
