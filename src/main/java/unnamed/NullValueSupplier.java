/*
 * A ValueProvider whose result is always null.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

public final class NullValueSupplier implements ValueProvider {
    @Override
    public final Object provide() {
        return null;
    }
}
