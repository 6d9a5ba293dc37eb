/*
 * Empty subclass that adds nothing to the static helpers of ObjectUtils.
 */
package unnamed;

public abstract class ObjectUtilsBase extends ObjectUtils {
}
