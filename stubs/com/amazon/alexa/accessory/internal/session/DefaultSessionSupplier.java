// Stand-in for the accessory SDK's DefaultSessionSupplier: the sessions to devices that exist, one per accessory (the
// active ones are those with a device connected), and the listeners told about them.
package com.amazon.alexa.accessory.internal.session;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.AccessorySessionListener;
import com.amazon.alexa.accessory.SessionSupplier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultSessionSupplier implements SessionSupplier {
    private final Map<Accessory, AccessorySession> sessions = new LinkedHashMap<>();
    private final List<AccessorySessionListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public synchronized boolean hasActiveSession(Accessory accessory) {
        AccessorySession session = sessions.get(accessory);
        return session != null && session.isConnected();
    }

    @Override
    public void addSessionListener(AccessorySessionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSessionListener(AccessorySessionListener listener) {
        listeners.remove(listener);
    }

    public List<AccessorySessionListener> getSessionListeners() {
        return listeners;
    }

    public synchronized AccessorySession getSession(Accessory accessory) {
        return sessions.get(accessory);
    }

    /** The sessions with a device connected, as hasActiveSession judges. */
    public synchronized List<AccessorySession> getActiveSessions() {
        List<AccessorySession> active = new ArrayList<>();
        for (Accessory accessory : sessions.keySet()) {
            if (hasActiveSession(accessory)) {
                active.add(sessions.get(accessory));
            }
        }
        return active;
    }

    public synchronized void putSession(AccessorySession session) {
        sessions.put(session.getAccessory(), session);
    }

    public synchronized void removeSession(AccessorySession session) {
        sessions.remove(session.getAccessory(), session);
    }
}
