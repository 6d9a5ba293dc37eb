/*
 * Computes a value on request; LazyValue calls provide once and keeps the result.
 */
package unnamed;

public interface ValueProvider {
    Object provide();
}
