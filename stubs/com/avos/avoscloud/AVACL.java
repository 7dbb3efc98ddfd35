// Stands in for the LeanCloud SDK and its service: who may read and write a row, by user id.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVACL {

    final Map<String, Map<String, Boolean>> permissions = new HashMap<>();

    public void setReadAccess(AVUser user, boolean allowed) {
        access(user).put("read", allowed);
    }

    public void setWriteAccess(AVUser user, boolean allowed) {
        access(user).put("write", allowed);
    }

    private Map<String, Boolean> access(AVUser user) {
        Map<String, Boolean> access = permissions.get(user.getObjectId());
        if (access == null) {
            access = new HashMap<>();
            permissions.put(user.getObjectId(), access);
        }
        return access;
    }
}
