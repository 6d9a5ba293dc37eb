/*
 * Immutable value that pairs a list of supported resources with the Android permissions they
 * require; equality, hashing and the text form all use both lists.
 */
package unnamed;

import java.util.List;

public final class PermissionEvaluation {

  public final List<String> requiredAndroidPermissions;

  public final List<String> supportedResources;

  /**
   * The constructor takes supportedResources first and requiredAndroidPermissions second, the
   * reverse of the field order above.
   */
  public PermissionEvaluation(List supportedResources,
      List requiredAndroidPermissions) {
    this.supportedResources = supportedResources;
    this.requiredAndroidPermissions = requiredAndroidPermissions;
  }

  public final boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof PermissionEvaluation) {
        PermissionEvaluation permissionEvaluation = (PermissionEvaluation) obj;
        if (this.supportedResources.equals(
            permissionEvaluation.supportedResources) && this.requiredAndroidPermissions.equals(
            permissionEvaluation.requiredAndroidPermissions)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Combines both hashes as 31 times the supportedResources hash plus the
   * requiredAndroidPermissions hash, so objects equal by equals always hash alike.
   */
  public final int hashCode() {
    return this.requiredAndroidPermissions.hashCode() + (
        this.supportedResources.hashCode() * 31);
  }

  public final String toString() {
    return "Evaluation(supportedResources=" + this.supportedResources +
        ", requiredAndroidPermissions=" + this.requiredAndroidPermissions + ")";
  }
}
