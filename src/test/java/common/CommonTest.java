/*
 * Unit tests for the common package's static helpers: each test calls one helper with ordinary,
 * boundary and null inputs and asserts the exact result or exception. The tests share no state, so
 * they can run in any order. The Robolectric runner supplies the Android application that the
 * crash and shared-preference checks use.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void arrayUtilsFindsValuesAndEqualObjects() {
        assertTrue(ArrayUtils.contains(new int[]{1, 2, 3}, 2));
        assertFalse(ArrayUtils.contains(new int[]{1, 2, 3}, 4));
        assertFalse(ArrayUtils.contains(null, 1));
        // The second element is a distinct String object, so this passes only if containsObject
        // compares with equals rather than identity.
        assertTrue(ArrayUtils.containsObject(new String[]{"a", new String("b")}, "b"));
        // A null target matches a null element instead of throwing.
        assertTrue(ArrayUtils.containsObject(new String[]{"a", null}, null));
        assertFalse(ArrayUtils.containsObject(new String[]{"a"}, "b"));
        assertFalse(ArrayUtils.containsObject(null, "a"));
    }

    @Test
    public void base64EncodesWithATrailingNewline() {
        // Five ASCII bytes encode to eight characters ending in one pad sign, and the encoder then
        // appends a newline.
        assertEquals("aGVsbG8=\n", Base64Utils.encode("hello".getBytes(StandardCharsets.US_ASCII)));
        assertNull(Base64Utils.encode(null));
    }

    @Test
    public void collectionBuildersMakeImmutableCollections() {
        // The key "a" appears twice; the later value 3 replaces 1, which leaves two entries.
        Map<String, Integer> map = CollectionBuilders.mapOf("a", 1, "b", 2, "a", 3);
        assertEquals(2, map.size());
        assertEquals(3, (int) map.get("a"));
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 4));
        assertEquals(Map.of("x", 1, "y", 2), CollectionBuilders.mapOf(new String[]{"x", "y"}, new Integer[]{1, 2}));
        // One key with zero values is a length mismatch and must be rejected.
        assertThrows(IllegalArgumentException.class, () -> CollectionBuilders.mapOf(new String[]{"x"}, new Integer[0]));

        // The duplicate 2 collapses, giving a two-element set.
        Set<Integer> set = CollectionBuilders.setOf(1, 2, 2);
        assertEquals(Set.of(1, 2), set);
        assertThrows(UnsupportedOperationException.class, () -> set.add(5));
        assertEquals(Set.of(1, 2, 3, 4, 5), CollectionBuilders.setOf(1, 2, 3, 4, 5));
        assertTrue(CollectionBuilders.setOf().isEmpty());
    }

    @Test
    public void crashUtilsNeverThrowsAndAlwaysAnswersFalse() {
        assertFalse(CrashUtils.addToDropBox(RuntimeEnvironment.getApplication(), new Exception("crash")));
        // A null context and a null exception still return false without throwing.
        assertFalse(CrashUtils.addToDropBox(null, null));
    }

    @Test
    public void murmur3GivesTheKnownHashes() {
        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x2e4ff723, Murmur3.hash(fox, 0, fox.length, 0));
        // Empty input with seed 0 hashes to 0, while seed 1 gives another value, so the seed
        // affects the result even when no bytes are read.
        assertEquals(0, Murmur3.hash(new byte[0], 0, 0, 0));
        assertEquals(0x514e28b7, Murmur3.hash(new byte[0], 0, 0, 1));
        byte[] padded = "__The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        // The same 43 bytes, read from offset 2 of a longer array, must hash as the unpadded call
        // does, so hash reads only the given range.
        assertEquals(0x2e4ff723, Murmur3.hash(padded, 2, fox.length, 0));
    }

    @Test
    public void sharedPrefsGuardRejectsWorldReadablePreferences() {
        // An editor for the preferences file "x", opened with mode 0, is expected to make
        // rejectWorldReadable throw.
        assertThrows(IllegalStateException.class, () -> SharedPrefsGuard.rejectWorldReadable(
                RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getSharedPreferences("x", 0).edit(), "x"));
    }
}
