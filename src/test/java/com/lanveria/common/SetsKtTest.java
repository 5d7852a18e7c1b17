/*
 * Checks Kotlin's SetsKt builders from Java: hashSetOf drops duplicates, mutableSetOf and setOf
 * keep first-insertion order, and setOf returns a set that refuses add.
 */
package com.lanveria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.collections.SetsKt;

import org.junit.Test;

import java.util.List;
import java.util.Set;

public class SetsKtTest {
    @Test
    public void buildsSets() {
        assertTrue(SetsKt.emptySet().isEmpty());
        assertEquals(Set.of(1, 2), SetsKt.hashSetOf(1, 2, 2));
        assertEquals(Set.of("x"), SetsKt.setOf("x"));

        Set mutable = SetsKt.mutableSetOf("b", "a", "b");
        mutable.add("c");
        // The repeated "b" keeps its first position, and "c" comes last.
        assertEquals(List.of("b", "a", "c"), List.copyOf(mutable));

        Set<String> readOnly = SetsKt.setOf("b", "a");
        assertEquals(List.of("b", "a"), List.copyOf(readOnly));
        assertThrows(UnsupportedOperationException.class, () -> readOnly.add("c"));
    }
}
