// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
// FirebaseDatabase, where inner nodes are Maps and each value is stored at its path.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private static long lastKey;

    private final HashMap<String, Object> root;
    private final String path;

    DatabaseReference(HashMap<String, Object> root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The reference at path (which may hold "/") below this one. */
    public DatabaseReference child(String child) {
        // There is no check for '.', '#', '$', '[' or ']' in keys, which the real database rejects
        // with DatabaseException.
        return new DatabaseReference(root, join(path, child));
    }

    /** A child under a new unique key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
            // Keys are "-" and 19 digits, unlike the 20-character push IDs of Firebase.
            return child(String.format("-%019d", lastKey));
        }
    }

    /** The last segment of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores each value at its path relative to this reference. */
    public void updateChildren(Map<String, Object> update) {
        synchronized (root) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                set(join(path, entry.getKey()), entry.getValue());
            }
        }
    }

    /** The value stored at this path: a Map for an inner node, null when nothing. */
    public Object getValue() {
        synchronized (root) {
            Object node = root;
            for (String segment : segments(path)) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(segment);
            }
            return node;
        }
    }

    @SuppressWarnings("unchecked")
    private void set(String at, Object value) {
        String[] segments = segments(at);
        Map<String, Object> node = root;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = node.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(segments[i], next);
            }
            node = (Map<String, Object>) next;
        }
        String last = segments[segments.length - 1];
        node.remove(last);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                set(at + "/" + entry.getKey(), entry.getValue());
            }
        } else if (value != null) {
            node.put(last, value);
        }
    }

    private static String join(String parent, String child) {
        String joined = parent + "/" + child;
        return String.join("/", segments(joined));
    }

    private static String[] segments(String path) {
        String trimmed = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
