package app.cast.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void singletonSetCopiesAtTheOffset() {
        SingletonImmutableSet set = new SingletonImmutableSet("a");
        Object[] dst = new Object[3];
        // copyIntoArray returns the index after the last slot it wrote. One element written from
        // offset 1 gives 2, and slots 0 and 2 stay null.
        assertEquals(2, set.copyIntoArray(dst, 1));
        assertArrayEquals(new Object[]{null, "a", null}, dst);
        assertArrayEquals(new Object[]{"a"}, set.toArray());
        assertEquals(Arrays.asList("a"), set.asList());
    }

    @Test
    public void keyViewCopiesAtTheOffsetAndWalksItsKeys() {
        final Map<Object, Object> backing = new LinkedHashMap<>();
        backing.put("k1", 1);
        backing.put("k2", 2);
        BaseImmutableMap map = new BaseImmutableMap() {
            @Override
            public Set entrySet() {
                return backing.entrySet();
            }
        };
        MapKeyView keys = new MapKeyView(map, BaseImmutableList.fromArray(new Object[]{"k1", "k2"}, 2));
        Object[] dst = new Object[3];
        // Two keys written from offset 1 fill slots 1 and 2 and return 3, so an array of length 3
        // is exactly big enough here.
        assertEquals(3, keys.copyIntoArray(dst, 1));
        assertArrayEquals(new Object[]{null, "k1", "k2"}, dst);
        assertTrue(keys.contains("k2"));
        assertFalse(keys.contains("k3"));
        // listIterator(2) starts after the last of the two keys, so previous() gives k2, then k1,
        // and then nothing is left before.
        ListIterator it = keys.asList().listIterator(2);
        assertEquals("k2", it.previous());
        assertEquals("k1", it.previous());
        assertFalse(it.hasPrevious());
    }

    @Test
    public void lenientFormatFillsThePlaceholdersAndAppendsTheRest() {
        // The two placeholders take 1 and 2. The extra arguments 3 and null are appended in
        // brackets, with null written as the text null.
        assertEquals("1 and 2 [3, null]", Strings.lenientFormat("%s and %s", 1, 2, 3, null));
    }
}
