/*
 * Shared helpers: a null-safe equality test used throughout these classes, and a thrower for
 * fields read before they were set.
 */
package unnamed;

import java.util.Arrays;

public abstract class ObjectUtils {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Two nulls are equal; otherwise the result is whatever first.equals returns.
     */
    public static boolean areEqual(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Always throws UninitializedException with a message naming the property. The stack trace is
     * trimmed to start after the last ObjectUtils frame, so it begins at the caller.
     */
    public static void throwUninitialized(String propertyName) {
        try {
            String message = "lateinit property " + propertyName + " has not been initialized";
            Throwable exception = new UninitializedException(message);
            String name = ObjectUtils.class.getName();
            StackTraceElement[] stackTrace = exception.getStackTrace();
            int length = stackTrace.length;
            int lastIndex = -1;
            for (int index = 0; index < length; index++) {
                if (name.equals(stackTrace[index].getClassName())) {
                    lastIndex = index;
                }
            }
            int start = lastIndex + 1;
            // drop this helper's own frames from the trace
            exception.setStackTrace(Arrays.copyOfRange(stackTrace, start, length));
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, escape without a throws clause. The
     * RuntimeException return type is never produced; it only lets callers write throw
     * rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
