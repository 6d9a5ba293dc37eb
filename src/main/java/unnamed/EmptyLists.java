/*
 * The shared immutable empty list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class EmptyLists {
    public static final List EMPTY = Collections.emptyList();
}
