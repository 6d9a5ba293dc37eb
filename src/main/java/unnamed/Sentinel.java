/*
 * Marker that LazyValue holds until its value is computed, so that null can be a real result.
 */
package unnamed;

public final class Sentinel {
    public static final Sentinel UNINITIALIZED = new Sentinel();

    private Sentinel() {
    }
}
