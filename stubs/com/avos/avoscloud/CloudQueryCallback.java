// Stands in for the LeanCloud SDK and its service: told when a CQL statement ends.
package com.avos.avoscloud;

public abstract class CloudQueryCallback<T extends AVCloudQueryResult> {
    public abstract void done(T result, AVException e);
}
