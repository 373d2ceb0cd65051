/*
 * Holds a manifest permission name as a constant in a nested class.
 */
package com.garrator.yoli;

public final class Permissions {

    /**
     * Manifest permissions with getui
     */
    public static final class GetuiPermission {
        public static final String PERMISSION_GETUI_SERVICE = "getui.permission.GetuiService.com.zkzk.yoli";
    }
}
