// Stand-in for the Firebase Realtime Database client, for this app's build.
// Keeps the whole database in memory in this process: one tree of nested maps (sorted by key)
// shared by every reference. Writes notify registered child listeners of added and changed
// children; all listener callbacks are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The root value: null while the database is empty, otherwise a TreeMap.
    private Object root;
    private final List<ChildRegistration> childListeners = new ArrayList<>();
    private long lastPushId;

    private FirebaseDatabase() {
    }

    /**
     * One process-wide in-memory tree with no server, sync or persistence, so data written here is
     * lost when the process ends and other devices never see it.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // A new key for push(): microseconds since the epoch, forced to grow, as 16 digits,
    // so that string order is creation order.
    synchronized String nextPushKey() {
        // Push keys here are 16-digit counters built from the clock, unlike Firebase's
        // 20-character push IDs; both sort in creation order, but code that parses or measures the
        // key will see a different form.
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return String.format(Locale.US, "%016d", lastPushId);
    }

    synchronized void write(String path, Object value) {
        Object stored = toStorable(value);

        List<Map<?, ?>> childrenBefore = new ArrayList<>();
        for (ChildRegistration registration : childListeners) {
            childrenBefore.add((Map<?, ?>) deepCopy(childrenOf(registration.path)));
        }

        root = putAt(root, segments(path), 0, stored);

        // Only added and changed children are reported; a child that disappears after a write (a
        // null value, or a node emptied by putAt) gets no onChildRemoved call here, whereas
        // Firebase sends one.
        for (int i = 0; i < childListeners.size(); i++) {
            final ChildEventListener listener = childListeners.get(i).listener;
            final List<Object[]> events = new ArrayList<>();
            String previousKey = null;
            for (Map.Entry<String, Object> child : childrenOf(childListeners.get(i).path).entrySet()) {
                Object before = childrenBefore.get(i).get(child.getKey());
                if (!child.getValue().equals(before)) {
                    events.add(new Object[]{new DataSnapshot(child.getKey(), deepCopy(child.getValue())),
                            previousKey, before != null});
                }
                previousKey = child.getKey();
            }
            if (!events.isEmpty()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Object[] event : events) {
                            if ((Boolean) event[2]) {
                                listener.onChildChanged((DataSnapshot) event[0], (String) event[1]);
                            } else {
                                listener.onChildAdded((DataSnapshot) event[0], (String) event[1]);
                            }
                        }
                    }
                });
            }
        }
    }

    synchronized void addChildListener(String path, final ChildEventListener listener) {
        childListeners.add(new ChildRegistration(path, listener));

        final List<DataSnapshot> existing = new ArrayList<>();
        for (Map.Entry<String, Object> child : childrenOf(path).entrySet()) {
            existing.add(new DataSnapshot(child.getKey(), deepCopy(child.getValue())));
        }
        post(new Runnable() {
            @Override
            public void run() {
                String previousKey = null;
                for (DataSnapshot snapshot : existing) {
                    listener.onChildAdded(snapshot, previousKey);
                    previousKey = snapshot.getKey();
                }
            }
        });
    }

    synchronized void removeChildListener(String path, ChildEventListener listener) {
        for (int i = childListeners.size() - 1; i >= 0; i--) {
            ChildRegistration registration = childListeners.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                childListeners.remove(i);
            }
        }
    }

    synchronized void readOnce(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(lastSegment(path), deepCopy(getAt(path)));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    static String lastSegment(String path) {
        String[] parts = segments(path);
        return parts.length == 0 ? null : parts[parts.length - 1];
    }

    private Object getAt(String path) {
        Object node = root;
        for (String part : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> childrenOf(String path) {
        Object node = getAt(path);
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
    }

    // Returns the new value of node after storing value at seg[i..]; empty maps become null,
    // so removing the last child of a node removes the node too.
    @SuppressWarnings("unchecked")
    private static Object putAt(Object node, String[] seg, int i, Object value) {
        if (i == seg.length) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = new TreeMap<String, Object>();
        }
        Map<String, Object> map = (Map<String, Object>) node;
        Object child = putAt(map.get(seg[i]), seg, i + 1, value);
        if (child == null) {
            map.remove(seg[i]);
        } else {
            map.put(seg[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // Turns a value passed to setValue into what the tree holds: String, Number and Boolean as is,
    // maps copied into sorted maps, any other object as a map of its getter properties.
    private static Object toStorable(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            // Numbers keep the class they were written with, so an Integer comes back as an
            // Integer, whereas Firebase returns whole numbers as Long.
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStorable(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            // Only getter properties are stored; public fields, which Firebase also serializes,
            // are ignored here.
            for (Method method : value.getClass().getMethods()) {
                String property = propertyOfGetter(method);
                if (property == null) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    Object child = toStorable(method.invoke(value));
                    if (child != null) {
                        map.put(property, child);
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException("Can't read " + method.getName()
                            + " of " + value.getClass().getName(), e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    // "getName" -> "name", "isDone" -> "done"; null when the method is not a getter.
    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getName().equals("getClass")) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Object deepCopy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), deepCopy(entry.getValue()));
        }
        return copy;
    }

    private static class ChildRegistration {
        final String path;
        final ChildEventListener listener;

        ChildRegistration(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
