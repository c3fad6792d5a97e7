// Working replacement of rxpermissions2 (RxPermissions): the answer to one permission request.
// name is the permission (or the requested names joined by ", " for a combined answer); granted is
// true only when every requested permission was granted; shouldShowRequestPermissionRationale is
// true when a refused permission may still be asked for again.
package com.tbruyelle.rxpermissions2;

/**
 * Lacks the equals and hashCode of rxpermissions2's Permission, so two answers compare by
 * identity.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}";
    }
}
