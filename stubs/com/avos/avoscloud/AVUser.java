// Stands in for the LeanCloud SDK and its service: a row of "_User", with sign-up, log-in and the
// logged-in user. Passwords are kept apart from the row, as SHA-256 digests.
package com.avos.avoscloud;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class AVUser extends AVObject {

    private String password;

    public AVUser() {
        super("_User");
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static AVUser getCurrentUser() {
        synchronized (AVOSCloud.LOCK) {
            Map<String, Object> row = AVOSCloud.store.currentUser == null ? null
                    : AVOSCloud.table("_User").get(AVOSCloud.store.currentUser);
            return row == null ? null : (AVUser) fromMap("_User", row);
        }
    }

    public static void logOut() {
        synchronized (AVOSCloud.LOCK) {
            AVOSCloud.store.currentUser = null;
            AVOSCloud.write();
        }
    }

    // A taken username gives 202, a taken email 203; success logs the new user in.
    public void signUpInBackground(final SignUpCallback callback) {
        // The checks and the save run synchronously under the lock on the caller's thread, and
        // only the callback is posted, unlike the SDK, which signs up on a background thread.
        AVException error = null;
        synchronized (AVOSCloud.LOCK) {
            if (taken("username", getUsername())) {
                error = new AVException(202, "Username has already been taken.");
            } else if (getEmail() != null && taken("email", getEmail())) {
                error = new AVException(203, "Email has already been taken.");
            } else {
                try {
                    save();
                    AVOSCloud.store.passwords.put(objectId, digest(password));
                    AVOSCloud.store.currentUser = objectId;
                    AVOSCloud.write();
                } catch (AVException e) {
                    error = e;
                }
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

    // An unknown username gives 211, a wrong password 210.
    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = new AVException(211, "Could not find user.");
        synchronized (AVOSCloud.LOCK) {
            for (Map<String, Object> row : AVOSCloud.table("_User").values()) {
                if (username.equals(row.get("username"))) {
                    String id = (String) row.get("objectId");
                    if (digest(password).equals(AVOSCloud.store.passwords.get(id))) {
                        user = (AVUser) fromMap("_User", row);
                        error = null;
                        AVOSCloud.store.currentUser = id;
                        AVOSCloud.write();
                    } else {
                        error = new AVException(210, "The username and password mismatch.");
                    }
                }
            }
        }
        final AVUser u = user;
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(u, e);
            }
        });
    }

    private static boolean taken(String key, String value) {
        for (Map<String, Object> row : AVOSCloud.table("_User").values()) {
            if (value.equals(row.get(key))) {
                return true;
            }
        }
        return false;
    }

    private static String digest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            return new BigInteger(1, hash).toString(16);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
