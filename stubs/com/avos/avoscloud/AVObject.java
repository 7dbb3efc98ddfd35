// Stands in for the LeanCloud SDK and its service: a row of a table, saved into the store that
// AVOSCloud keeps. Pointers to other rows are stored as {__type: Pointer, className, objectId}.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject implements Parcelable {

    private String className;
    String objectId;
    private Date createdAt;
    private Date updatedAt;
    private final Map<String, Object> data = new HashMap<>();
    // fields changed since the last save: a value, or a ListOp on a list field
    private final Map<String, Object> changes = new HashMap<>();

    public AVObject() {
    }

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = create(className);
        object.objectId = objectId;
        return object;
    }

    private static AVObject create(String className) {
        return "_User".equals(className) ? new AVUser() : new AVObject(className);
    }

    public void put(String key, Object value) {
        data.put(key, value);
        changes.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(data.get(key));
    }

    public <T> List<T> getList(String key) {
        return (List<T>) data.get(key);
    }

    public <T extends AVObject> T getAVObject(String key) {
        return (T) data.get(key);
    }

    public <T extends AVUser> T getAVUser(String key) {
        return (T) data.get(key);
    }

    public <T extends AVFile> T getAVFile(String key) {
        return (T) data.get(key);
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void addUnique(String key, Object value) {
        List<Object> list = data.get(key) == null ? new ArrayList<>() : new ArrayList<>((List<Object>) data.get(key));
        if (!list.contains(value)) {
            list.add(value);
        }
        data.put(key, list);
        changes.put(key, new ListOp(true, Collections.singletonList(value)));
    }

    public void removeAll(String key, Collection<?> values) {
        if (data.get(key) != null) {
            List<Object> list = new ArrayList<>((List<Object>) data.get(key));
            list.removeAll(values);
            data.put(key, list);
        }
        changes.put(key, new ListOp(false, values));
    }

    public void setACL(AVACL acl) {
        changes.put("ACL", acl.permissions);
    }

    /**
     * The save and the store write run synchronously on the calling thread while the lock is held,
     * and only the callback is posted to the main thread, whereas the SDK sends the request on a
     * background thread.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        synchronized (AVOSCloud.LOCK) {
            try {
                save();
                AVOSCloud.write();
            } catch (AVException e) {
                error = e;
            }
        }
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    // Creates the row (under objectId when one is set) or writes the changed fields into it.
    // Callers hold AVOSCloud.LOCK and write the store afterwards.
    void save() throws AVException {
        Map<String, Map<String, Object>> table = AVOSCloud.table(className);
        Map<String, Object> row = objectId == null ? null : table.get(objectId);
        long now = AVOSCloud.now();
        if (row == null) {
            if (objectId == null) {
                objectId = AVOSCloud.newId();
            }
            row = new HashMap<>();
            row.put("objectId", objectId);
            row.put("createdAt", now);
            table.put(objectId, row);
            createdAt = new Date(now);
        }
        // Changed fields are written whatever the row's ACL grants, because write access is never
        // checked here, while the LeanCloud service refuses a save by a user whom the ACL does not
        // allow to write.
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            Object value = change.getValue();
            if (value instanceof AVFile) {
                ((AVFile) value).upload();
            } else if (value instanceof ListOp) {
                value = ((ListOp) value).apply((List<Object>) row.get(change.getKey()));
            }
            row.put(change.getKey(), encode(value, false));
        }
        row.put("updatedAt", now);
        updatedAt = new Date(now);
        changes.clear();
    }

    // Turns a field value into its stored form; deep keeps the whole of a referenced object.
    static Object encode(Object value, boolean deep) {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            Map<String, Object> map = new HashMap<>();
            if (deep) {
                for (Map.Entry<String, Object> entry : object.data.entrySet()) {
                    map.put(entry.getKey(), encode(entry.getValue(), true));
                }
                if (object.createdAt != null) {
                    map.put("createdAt", object.createdAt.getTime());
                }
                if (object.updatedAt != null) {
                    map.put("updatedAt", object.updatedAt.getTime());
                }
            }
            map.put("__type", deep ? "Object" : "Pointer");
            map.put("className", object.className);
            map.put("objectId", object.objectId);
            return map;
        }
        if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            Map<String, Object> map = new HashMap<>();
            map.put("__type", "File");
            map.put("name", file.name);
            map.put("url", file.getUrl());
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(encode(item, deep));
            }
            return list;
        }
        return value;
    }

    static Object decode(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if ("File".equals(map.get("__type"))) {
                return new AVFile((String) map.get("name"), (String) map.get("url"));
            }
            return fromMap((String) map.get("className"), map);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(decode(item));
            }
            return list;
        }
        return value;
    }

    // Builds an object from a stored row, or from a pointer, which gives only the objectId.
    static AVObject fromMap(String className, Map<String, Object> map) {
        AVObject object = create(className);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.equals("objectId")) {
                object.objectId = (String) entry.getValue();
            } else if (key.equals("createdAt")) {
                object.createdAt = new Date(((Number) entry.getValue()).longValue());
            } else if (key.equals("updatedAt")) {
                object.updatedAt = new Date(((Number) entry.getValue()).longValue());
            } else if (!key.equals("__type") && !key.equals("className") && !key.equals("ACL")) {
                object.data.put(key, decode(entry.getValue()));
            }
        }
        return object;
    }

    // addUnique or removeAll, applied to the stored list when the object is saved
    private static class ListOp {
        final boolean add;
        final Collection<?> values;

        ListOp(boolean add, Collection<?> values) {
            this.add = add;
            this.values = values;
        }

        List<Object> apply(List<Object> stored) {
            List<Object> list = stored == null ? new ArrayList<>() : new ArrayList<>(stored);
            if (add) {
                for (Object value : values) {
                    if (!list.contains(value)) {
                        list.add(value);
                    }
                }
            } else {
                list.removeAll(values);
            }
            return list;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AVOSCloud.GSON.toJson(encode(this, true)));
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel source) {
            return (AVObject) decode(AVOSCloud.GSON.fromJson(source.readString(), Map.class));
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
