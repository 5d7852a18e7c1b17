// Stand-in for kotlin-stdlib's set builders that SetsKt calls, over plain java.util sets.
package kotlin.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetsKt__SetsKt {
    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }

    public static <T> HashSet<T> hashSetOf(T... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    /** Keeps the elements' order. */
    public static Set mutableSetOf(Object... elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }

    /** Read-only, in the elements' order. */
    public static <T> Set<T> setOf(T... elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }
}
