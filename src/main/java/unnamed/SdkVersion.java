/*
 * Reads Build.VERSION.SDK_INT by reflection once, at class load. SDK_INT stays null if the class
 * or field is missing, if the value is not an Integer, or if it is not positive.
 */
package unnamed;

public abstract class SdkVersion {
    public static final Integer SDK_INT;

    static {
        Integer fallback = null;
        Integer version;

        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            version = value instanceof Integer ? (Integer) value : null;
        } catch (Throwable e) {
            version = null;
        }
        SDK_INT = (version != null && version.intValue() > 0) ? version : fallback;
    }
}
