// Stands in for the LeanCloud SDK and its service: queries over the rows of one table in the
// store, and the two CQL statements the app sends (update by objectId, delete by objectId).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AVQuery<T extends AVObject> {

    private static final Pattern UPDATE = Pattern.compile("update\\s+(\\w+)\\s+set\\s+(.+?)\\s+where\\s+objectId\\s*=\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern DELETE = Pattern.compile("delete\\s+from\\s+(\\w+)\\s+where\\s+objectId\\s*=\\s*'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

    private final String className;
    private final Map<String, Object> equalTo = new HashMap<>();
    private final Map<String, String> contains = new HashMap<>();
    private final List<String> includes = new ArrayList<>();
    private String descendingKey;
    // set by or(): a row must match one of these as well
    private List<AVQuery<T>> orQueries;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.orQueries = queries;
        return query;
    }

    public void whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    public void whereContains(String key, String substring) {
        contains.put(key, substring);
    }

    public void orderByDescending(String key) {
        descendingKey = key;
    }

    public void include(String key) {
        includes.add(key);
    }

    /**
     * Every matching row comes back with no limit, whereas the LeanCloud service returns at most
     * 100 rows unless a limit is set; the scan also runs synchronously on the caller's thread, and
     * only the callback is posted.
     */
    public void findInBackground(final FindCallback<T> callback) {
        final List<T> list = new ArrayList<>();
        synchronized (AVOSCloud.LOCK) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : AVOSCloud.table(className).values()) {
                if (AVOSCloud.canRead(row) && matches(row)) {
                    rows.add(row);
                }
            }
            if (descendingKey != null) {
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return compareValues(b.get(descendingKey), a.get(descendingKey));
                    }
                });
            }
            for (Map<String, Object> row : rows) {
                list.add(toObject(row));
            }
        }
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, null);
            }
        });
    }

    // A missing or unreadable row gives a null object and code 101.
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        T object = null;
        AVException error = null;
        synchronized (AVOSCloud.LOCK) {
            Map<String, Object> row = AVOSCloud.table(className).get(objectId);
            if (row != null && AVOSCloud.canRead(row)) {
                object = toObject(row);
            } else {
                error = new AVException(101, "Object is not found.");
            }
        }
        final T o = object;
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(o, e);
            }
        });
    }

    /**
     * Only the two statement forms matched by UPDATE and DELETE are understood, and no rows come
     * back; any other CQL fails with code 1, whereas the service runs the full query language and
     * returns its results.
     */
    public static void doCloudQueryInBackground(String cql, final CloudQueryCallback<AVCloudQueryResult> callback, Object... params) {
        AVException error = null;
        synchronized (AVOSCloud.LOCK) {
            try {
                execute(cql, params);
                AVOSCloud.write();
            } catch (AVException e) {
                error = e;
            }
        }
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? new AVCloudQueryResult() : null, e);
            }
        });
    }

    private static void execute(String cql, Object[] params) throws AVException {
        Matcher update = UPDATE.matcher(cql);
        Matcher delete = DELETE.matcher(cql);
        if (update.matches()) {
            String[] fields = update.group(2).split(",");
            if (params.length != fields.length + 1) {
                throw new AVException(1, "Wrong number of values for: " + cql);
            }
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                String[] field = fields[i].split("=");
                if (field.length != 2 || !field[1].trim().equals("?")) {
                    throw new AVException(1, "Unsupported CQL: " + cql);
                }
                values.put(field[0].trim(), AVObject.encode(params[i], false));
            }
            Map<String, Object> row = readableRow(update.group(1), (String) params[fields.length]);
            row.putAll(values);
            row.put("updatedAt", AVOSCloud.now());
        } else if (delete.matches()) {
            // Only read access is checked before the row is removed, whereas the service also
            // requires write access under the row's ACL.
            readableRow(delete.group(1), delete.group(2));
            AVOSCloud.table(delete.group(1)).remove(delete.group(2));
        } else {
            throw new AVException(1, "Unsupported CQL: " + cql);
        }
    }

    private static Map<String, Object> readableRow(String className, String objectId) throws AVException {
        Map<String, Object> row = AVOSCloud.table(className).get(objectId);
        if (row == null || !AVOSCloud.canRead(row)) {
            throw new AVException(101, "Object is not found.");
        }
        return row;
    }

    private boolean matches(Map<String, Object> row) {
        for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
            Object value = row.get(entry.getKey());
            Object wanted = entry.getValue();
            // pointer fields compare by objectId
            if (value instanceof Map) {
                value = ((Map<?, ?>) value).get("objectId");
            }
            if (wanted instanceof AVObject) {
                wanted = ((AVObject) wanted).getObjectId();
            }
            if (wanted == null ? value != null : !wanted.equals(value)) {
                return false;
            }
        }
        for (Map.Entry<String, String> entry : contains.entrySet()) {
            Object value = row.get(entry.getKey());
            if (!(value instanceof String) || !((String) value).contains(entry.getValue())) {
                return false;
            }
        }
        if (orQueries != null) {
            for (AVQuery<T> query : orQueries) {
                if (query.matches(row)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // Included pointer fields get the whole referenced row.
    private T toObject(Map<String, Object> row) {
        Map<String, Object> copy = new HashMap<>(row);
        for (String key : includes) {
            if (copy.get(key) instanceof Map) {
                Map<String, Object> pointer = (Map<String, Object>) copy.get(key);
                Map<String, Object> target = AVOSCloud.table((String) pointer.get("className")).get(pointer.get("objectId"));
                if (target != null) {
                    Map<String, Object> full = new HashMap<>(target);
                    full.put("__type", "Object");
                    full.put("className", pointer.get("className"));
                    copy.put(key, full);
                }
            }
        }
        return (T) AVObject.fromMap(className, copy);
    }

    // numbers by value (the store reads them back as Double); a missing value is the smallest
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
