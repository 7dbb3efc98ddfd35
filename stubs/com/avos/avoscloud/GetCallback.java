// Stands in for the LeanCloud SDK and its service: gets the one row asked for by its objectId.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
