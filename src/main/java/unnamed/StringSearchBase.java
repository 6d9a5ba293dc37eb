/*
 * Empty base class that StringSearch extends.
 */
package unnamed;

public abstract class StringSearchBase {
}
