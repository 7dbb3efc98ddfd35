// Stands in for the LeanCloud SDK and its service: told when a save ends, with null on success.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
