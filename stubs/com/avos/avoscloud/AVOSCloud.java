// Stands in for the LeanCloud SDK and its service: every table and the logged-in user live in one
// JSON file in the app's private storage, loaded by initialize and written on each change.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVOSCloud {

    static final Object LOCK = new Object();
    static final Gson GSON = new Gson();

    // folder of the store file and of the saved files
    static File dir;
    static Store store = new Store();
    private static long lastTime;

    // tables by class name, rows by objectId; passwords as SHA-256 by user id
    static class Store {
        Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
        Map<String, String> passwords = new HashMap<>();
        String currentUser;
    }

    public static void initialize(Context context, String appId, String appKey) {
        synchronized (LOCK) {
            dir = new File(context.getFilesDir(), "avoscloud");
            store = new Store();
            File file = new File(dir, "store.json");
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    store = GSON.fromJson(reader, Store.class);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    static Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> table = store.tables.get(className);
        if (table == null) {
            table = new HashMap<>();
            store.tables.put(className, table);
        }
        return table;
    }

    static void write() {
        dir.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "store.json")), "UTF-8")) {
            GSON.toJson(store, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // save times, at least a millisecond apart, so that newest-first orders hold for quick saves
    static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // A row with an ACL is readable only by the users it grants read access to.
    static boolean canRead(Map<String, Object> row) {
        Map<String, Map<String, Object>> acl = (Map<String, Map<String, Object>>) row.get("ACL");
        if (acl == null) {
            return true;
        }
        Map<String, Object> access = store.currentUser == null ? null : acl.get(store.currentUser);
        return access != null && Boolean.TRUE.equals(access.get("read"));
    }

    // Callbacks run on the main thread, as the SDK's do.
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
