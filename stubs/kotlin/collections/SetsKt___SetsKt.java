// Stand-in for the part of kotlin-stdlib that SetsKt extends; it adds nothing SetsKt calls.
package kotlin.collections;

public abstract class SetsKt___SetsKt {
}
