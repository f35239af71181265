/*
 * Checks that DescriptionActivity takes its toolbar title from the integer "type" extra and that
 * its back button finishes it. Each case builds a fresh activity and compares the title text with
 * a string resource looked up by name.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.svw.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {

    /**
     * setup() runs create, start and resume, so the layout and title are in place before the test
     * reads them.
     */
    private DescriptionActivity open(Intent intent) {
        return Robolectric.buildActivity(DescriptionActivity.class, intent).setup().get();
    }

    private String title(DescriptionActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void typePicksThePageAndBackCloses() {
        // The two arrays are parallel; type 7 is outside 0 to 3 and is expected to show the same
        // page as type 3.
        String[] titles = {"qa_foremost", "qa_attention", "qa_problem", "qa_use", "qa_use"};
        int[] types = {0, 1, 2, 3, 7};
        for (int i = 0; i < types.length; i++) {
            DescriptionActivity activity = open(new Intent().putExtra("type", types[i]));
            // getIdentifier resolves the name at run time and returns 0 for an unknown name, so
            // getString then throws instead of the check passing quietly.
            int res = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(titles[i], "string", "com.svw.dvr");
            assertEquals(activity.getString(res), title(activity));
        }
        // With no "type" extra, the activity shows the first page, the same as type 0.
        DescriptionActivity activity = open(new Intent());
        assertEquals(activity.getString(R.string.qa_foremost), title(activity));
        activity.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
