/*
 * Builds a SizeListAdapter with three entries and position 1 preselected, then taps row 2. It
 * checks that the listener got 2 and that the adapter's selection moved to 2. It also checks that
 * fresh row views show row 1 unchecked and row 2 checked with its text. Robolectric supplies the
 * Android views.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.ListView;

import listener.ItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SizeListAdapterTest {

    @Test
    public void tapMovesTheSingleChoiceAndReachesTheListener() {
        final ArrayList<Integer> taps = new ArrayList<>();
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        SizeListAdapter adapter = new SizeListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("1080P", "720P", "480P")), 1, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                taps.add(position);
            }
        });
        assertTrue(((CheckedTextView) adapter.getView(1, null, parent)).isChecked());

        // The tap goes to the returned view directly, so getView must attach the click handling to
        // each row.
        adapter.getView(2, null, parent).performClick();

        assertEquals(Arrays.asList(2), taps);
        assertEquals(2, adapter.getSelectedPosition());
        // Rows are rebuilt with no convert view, so the checked state must come from the adapter's
        // selection.
        assertFalse(((CheckedTextView) adapter.getView(1, null, parent)).isChecked());
        CheckedTextView row = (CheckedTextView) adapter.getView(2, null, parent);
        assertTrue(row.isChecked());
        assertEquals("480P", row.getText().toString());
    }
}
