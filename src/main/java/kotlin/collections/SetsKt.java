/*
 * Static entry points for Kotlin set builders. Each one delegates to the matching function in
 * SetsKt__SetsKt, except the single-element setOf, which goes to SetsKt__SetsJVMKt.
 */
package kotlin.collections;

import java.util.HashSet;
import java.util.Set;

public abstract class SetsKt extends SetsKt___SetsKt {
    public static <T> Set<T> emptySet() {
        return SetsKt__SetsKt.emptySet();
    }

    public static <T> HashSet<T> hashSetOf(T... elements) {
        return SetsKt__SetsKt.hashSetOf(elements);
    }

    public static Set mutableSetOf(Object... elements) {
        return SetsKt__SetsKt.mutableSetOf(elements);
    }

    public static <T> Set<T> setOf(T element) {
        return SetsKt__SetsJVMKt.setOf(element);
    }

    public static <T> Set<T> setOf(T... elements) {
        return SetsKt__SetsKt.setOf(elements);
    }
}
