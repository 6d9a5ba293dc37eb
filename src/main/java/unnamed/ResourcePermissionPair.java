/*
 * Immutable pair of a WebView resource name and the Android permission it needs; PermissionMapper
 * uses these pairs to build its table. Equality and hashing use both strings.
 */
package unnamed;

import java.io.Serializable;

public final class ResourcePermissionPair implements Serializable {
    public ResourcePermissionPair(String resource, String permission) {
        this.resource = resource;
        this.permission = permission;
    }

    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof ResourcePermissionPair) &&
                this.resource.equals(((ResourcePermissionPair) obj).resource) &&
                this.permission.equals(((ResourcePermissionPair) obj).permission));
    }

    /**
     * Combines both hashes as 31 times the resource hash plus the permission hash, so equal pairs
     * always hash alike.
     */
    public final int hashCode() {
        return this.permission.hashCode() +
                (this.resource.hashCode() * 31);
    }

    public final String toString() {
        return "(" + this.resource + ", " + this.permission + ")";
    }

    public final String permission;

    public final String resource;
}
