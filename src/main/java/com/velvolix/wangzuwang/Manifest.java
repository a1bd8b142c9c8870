/*
 * Holds the permission name string used for JPush message delivery.
 */
package com.velvolix.wangzuwang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cylenor.bananatree.permission.JPUSH_MESSAGE"; 
    }
}
