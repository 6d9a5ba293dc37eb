/*
 * A ValueProvider whose result is always null.
 */
package unnamed;

public final class NullValueSupplier implements ValueProvider {
    @Override
    public final Object provide() {
        return null;
    }
}
