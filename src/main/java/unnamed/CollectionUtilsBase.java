/*
 * Empty base class that CollectionUtils extends.
 */
package unnamed;

public abstract class CollectionUtilsBase {
}
