/*
 * Removes duplicates from a list and keeps the order in which each element first appears.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class CollectionUtils {
    /**
     * Example: [b, a, b] gives [b, a]. A single distinct element comes back as an immutable
     * singleton list and an empty input as the shared EmptyLists.EMPTY, so only the case with
     * several elements yields a fresh mutable list.
     */
    public static List distinctOf(ArrayList arrayList) {
        LinkedHashSet linkedHashSet = new LinkedHashSet(arrayList);
        int size = linkedHashSet.size();
        if (size != 0) {
            if (size != 1) {
                return new ArrayList(linkedHashSet);
            }
            return Collections.singletonList(linkedHashSet.iterator().next());
        }
        return EmptyLists.EMPTY;
    }
}
