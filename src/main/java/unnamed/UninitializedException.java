/*
 * Unchecked exception that ObjectUtils.throwUninitialized throws when a required field is still
 * null.
 */
package unnamed;

public final class UninitializedException extends RuntimeException {
  public UninitializedException() {
  }

  public UninitializedException(String message) {
    super(message);
  }
}
