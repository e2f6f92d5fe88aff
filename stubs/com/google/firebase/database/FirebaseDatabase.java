/*
 * Stand-in for the Firebase Realtime Database client and its server, which can't be had here:
 * one in-memory tree for the process. Values are stored as Strings, Booleans, numbers and maps
 * (a Java object as the map of its getter properties, a List as children "0", "1", ...);
 * listeners are called on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private Object root;
    private final List<Object[]> valueListeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void addValueListener(String path, ValueEventListener listener) {
        valueListeners.add(new Object[]{path, listener});
        dispatch(path, listener);
    }

    /** Posts the value at path, as it is now, to the listener on the main looper. */
    synchronized void dispatch(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(read(get(path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void set(String path, Object value) {
        Object tree = toTree(value);
        if (path.isEmpty()) {
            root = tree;
        } else {
            String[] keys = path.split("/");
            if (!(root instanceof Map)) {
                root = new HashMap<String, Object>();
            }
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = (Map<String, Object>) root;
            for (int i = 0; i < keys.length - 1; i++) {
                parents.add(node);
                if (!(node.get(keys[i]) instanceof Map)) {
                    node.put(keys[i], new HashMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (tree == null) {
                node.remove(keys[keys.length - 1]);
                // Nodes left empty are gone, as on the server.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(keys[i]);
                    node = parents.get(i);
                }
            } else {
                node.put(keys[keys.length - 1], tree);
            }
        }
        for (Object[] registered : valueListeners) {
            String listenerPath = (String) registered[0];
            if (isWithin(path, listenerPath) || isWithin(listenerPath, path)) {
                dispatch(listenerPath, (ValueEventListener) registered[1]);
            }
        }
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    /** A copy of a stored value as the client reads it: a node whose keys are 0 to n-1 is a List. */
    private static Object read(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        ArrayList<Object> list = new ArrayList<>();
        while (map.containsKey(String.valueOf(list.size()))) {
            list.add(read(map.get(String.valueOf(list.size()))));
        }
        // Only keys exactly 0 to n-1 give a List here, unlike the Realtime Database, which also
        // returns a List when more than half of the keys from 0 to the highest are present, with
        // null in the gaps.
        if (list.size() == map.size()) {
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), read(entry.getValue()));
        }
        return copy;
    }

    /** The stored form of a value; null for nothing to store. */
    private static Object toTree(Object value) {
        // Numbers keep the type they were written as, unlike the Realtime Database, which reads
        // whole numbers back as Long.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        Map<String, Object> node = new HashMap<>();
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putIfStored(node, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfStored(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // Only public getters are read here, whereas the Realtime Database also stores public
            // fields and honours @Exclude.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    putIfStored(node, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Can't read " + name, e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putIfStored(Map<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }
}
