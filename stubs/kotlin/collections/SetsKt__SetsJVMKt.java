// Stand-in for kotlin-stdlib's single-element setOf that SetsKt calls.
package kotlin.collections;

import java.util.Collections;
import java.util.Set;

public class SetsKt__SetsJVMKt {
    public static <T> Set<T> setOf(T element) {
        return Collections.singleton(element);
    }
}
