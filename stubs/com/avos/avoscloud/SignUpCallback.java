// Stands in for the LeanCloud SDK and its service: told when a sign-up ends, with null on success.
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
