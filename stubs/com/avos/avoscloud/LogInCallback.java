// Stands in for the LeanCloud SDK and its service: gets the user who logged in.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
