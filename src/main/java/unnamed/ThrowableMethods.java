/*
 * Looks up Throwable.addSuppressed(Throwable) by reflection once, at class load, so
 * ResourceProvider can call it without the direct method. addSuppressedMethod stays null when no
 * public method has that name and a single Throwable parameter.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        methods.getClass();
        int length = methods.length;
        int getIndex = 0;
        int addIndex = 0;
        Method found = null;
        while (true) {
            if (addIndex >= length) {
                break;
            }
            Method method = methods[addIndex];
            // The method must match both by name and by a parameter list of exactly one Throwable;
            // the first such match ends the search.
            if (ObjectUtils.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                parameterTypes.getClass();
                if (ObjectUtils.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class)) {
                    found = method;
                    break;
                }
            }
            addIndex++;
        }
        addSuppressedMethod = found;
        int length2 = methods.length;
        while (true) {
            if (getIndex >= length2) {
                break;
            } else if (ObjectUtils.areEqual(methods[getIndex].getName(), "getSuppressed")) {
                break;
            } else {
                getIndex++;
            }
        }
    }
}
