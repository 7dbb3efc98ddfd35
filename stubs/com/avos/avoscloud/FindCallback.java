// Stands in for the LeanCloud SDK and its service: gets the rows a query found.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
