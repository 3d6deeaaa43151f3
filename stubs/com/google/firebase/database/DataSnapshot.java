/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): one node of the JSON document. As
 * Firebase gives them, whole numbers come back as Long and others as Double, objects as Maps and
 * arrays as Lists.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * child takes a single key here, unlike Firebase, whose child also walks a slash-separated path
 * such as a/b.
 */
public class DataSnapshot {
    private final String mKey;
    private final Object mNode;

    DataSnapshot(String key, Object node) {
        mKey = key;
        mNode = node == JSONObject.NULL ? null : node;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mNode != null;
    }

    public DataSnapshot child(String key) {
        Object node = null;
        if (mNode instanceof JSONObject) {
            node = ((JSONObject) mNode).opt(key);
        } else if (mNode instanceof JSONArray && key.matches("\\d+")) {
            node = ((JSONArray) mNode).opt(Integer.parseInt(key));
        }
        return new DataSnapshot(key, node);
    }

    public boolean hasChild(String key) {
        return child(key).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) mNode).keys(); keys.hasNext(); ) {
                children.add(child(keys.next()));
            }
        } else if (mNode instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) mNode).length(); i++) {
                children.add(child(String.valueOf(i)));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return ((List<DataSnapshot>) getChildren()).size();
    }

    public Object getValue() {
        if (mNode instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (DataSnapshot child : getChildren()) {
                map.put(child.getKey(), child.getValue());
            }
            return map;
        }
        if (mNode instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (DataSnapshot child : getChildren()) {
                list.add(child.getValue());
            }
            return list;
        }
        if (mNode instanceof Number) {
            double value = ((Number) mNode).doubleValue();
            return value == Math.rint(value) ? (Object) ((Number) mNode).longValue() : (Object) value;
        }
        return mNode;
    }
}
