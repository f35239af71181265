/*
 * Checks message classes through their builders and a composite factory, reading field values by
 * reflection on declared field names. A builder may keep being changed after build without
 * touching what it already built. Repeated lists are copied before an append, so the default
 * instance stays untouched. The composite factory passes over factories that do not support a
 * class until one does.
 */
package app.cast.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MessagesTest {

    private static Object field(Object message, String name) throws Exception {
        // getDeclaredField only sees fields declared on the message's own class, and setAccessible
        // lets non-public ones be read. A wrong name throws NoSuchFieldException and fails the
        // test.
        Field f = message.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(message);
    }

    @Test
    public void builderBuildsAndLeavesWhatItBuiltAlone() throws Exception {
        VolumeControlBuilder builder = VolumeControl.newBuilder();
        VolumeControl first = (VolumeControl) builder.setValue(7).setMode(3).build();
        // The same builder is reused after build. Second must see 9 while first keeps 7, so build
        // must not share mutable state with the message it returned.
        VolumeControl second = (VolumeControl) builder.setValue(9).build();
        assertEquals(7, field(first, "value"));
        assertEquals(2, field(first, "mode"));
        assertEquals(9, field(second, "value"));
        // The default instance stays at 0, so building never writes into it.
        assertEquals(0, field(VolumeControl.getDefaultInstance(), "value"));
        assertTrue(CastSessionConfig.newBuilder().build() instanceof CastSessionConfig);
    }

    @Test
    public void repeatedFieldsAreCopiedBeforeAChange() throws Exception {
        // A builder made from the default instance starts from its empty track list.
        ItemListBuilder builder = (ItemListBuilder) ItemList.getDefaultInstance().createBuilder();
        ItemList first = (ItemList) builder.addAllTracks(Arrays.asList("a")).build();
        // Appending b after first was built must not reach first. First keeps [a], second holds
        // [a, b], and the default list stays empty.
        ItemList second = (ItemList) builder.addAllTracks(Arrays.asList("b")).build();
        assertEquals(Arrays.asList("a"), field(first, "tracks"));
        assertEquals(Arrays.asList("a", "b"), field(second, "tracks"));
        assertEquals(Collections.emptyList(), field(ItemList.getDefaultInstance(), "tracks"));
    }

    @Test
    public void compositeFactoryAsksEachOfItsFactories() {
        MessageInfoFactory volume = new MessageInfoFactory() {
            @Override
            public MessageInfo messageInfoFor(Class<?> cls) {
                // Whatever dynamicMethod(3, null, null) returns is cast to MessageInfo; the test
                // below relies only on its defaultInstance.
                return (MessageInfo) VolumeControl.getDefaultInstance().dynamicMethod(3, null, null);
            }

            @Override
            public boolean isSupported(Class<?> cls) {
                return cls == VolumeControl.class;
            }
        };
        // A composite made only of unsupported factories reports the class as unsupported.
        assertFalse(new CompositeMessageInfoFactory(new UnsupportedMessageInfoFactory()).isSupported(VolumeControl.class));
        // Two unsupported factories come first, so messageInfoFor has to skip past both to reach
        // the third, which supports VolumeControl.
        CompositeMessageInfoFactory three = new CompositeMessageInfoFactory(
                new UnsupportedMessageInfoFactory(), new UnsupportedMessageInfoFactory(), volume);
        assertSame(VolumeControl.getDefaultInstance(), three.messageInfoFor(VolumeControl.class).defaultInstance);
    }
}
