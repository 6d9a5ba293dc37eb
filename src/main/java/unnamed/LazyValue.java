/*
 * Holds a value computed on first request by a ValueProvider. It uses double-checked locking on
 * the object itself, so the provider runs at most once even when several threads call getValue at
 * the same time.
 */
package unnamed;

import java.io.Serializable;

public final class LazyValue implements Serializable {
    public ValueProvider initializer;
    /**
     * Volatile so the unlocked first read in getValue sees a fully published result.
     * Sentinel.UNINITIALIZED marks "not computed yet", which lets null be a real cached result.
     */
    public volatile Object value;
    public final Object lock;

    public LazyValue(ValueProvider initializer) {
        this.initializer = initializer;
        this.value = Sentinel.UNINITIALIZED;
        this.lock = this;
    }

    // Double-checked initialization: the provider runs once, then is released.
    public final Object getValue() {
        Object v1 = this.value;
        if (v1 != Sentinel.UNINITIALIZED) {
            return v1;
        }
        synchronized (this.lock) {
            Object v2 = this.value;
            if (v2 == Sentinel.UNINITIALIZED) {
                ValueProvider initializer = this.initializer;
                // If provide() throws, value stays UNINITIALIZED and the initializer is kept, so a
                // later call retries.
                v2 = initializer.provide();
                this.value = v2;
                this.initializer = null;
            }
            return v2;
        }
    }

    @Override
    public final String toString() {
        // Reads the field directly rather than calling getValue, so printing never triggers the
        // provider.
        return this.value != Sentinel.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
