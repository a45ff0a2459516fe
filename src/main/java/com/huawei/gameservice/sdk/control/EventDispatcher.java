package com.huawei.gameservice.sdk.control;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the gamebox's events to the listener registered for each, the latest one per event.
 */
final class EventDispatcher {
    interface EventListener {
        void onEvent(String event);
    }

    private static EventDispatcher instance;
    private final Map<String, EventListener> listeners = new HashMap<String, EventListener>();

    static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    final void register(String event, EventListener listener) {
        listeners.put(event, listener);
    }

    final void dispatch(String event) {
        EventListener listener = listeners.get(event);
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    /**
     * The gamebox has closed its own buoy, so ours opens.
     */
    final void onGameboxBuoyFinished() {
        SmallWindowManager.getInstance().openBuoy();
    }
}
