/*
 * Exercises the informational screens: About, Help, the information PDF pages, the first-run
 * agreement gate in MainActivity and the in-app web page. Most checks tap a view and then read the
 * launch Robolectric recorded. Each getNextStartedActivity call consumes one launch, so launches
 * are checked in the order the taps make them. The agreement test feeds results into MainActivity
 * by calling onActivityResult directly. It also relies on acceptance surviving into a newly built
 * MainActivity within the same test.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.svw.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Reads the toolbar title view that all of these screens' layouts share.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Pops the next recorded launch and asserts that it targets WebViewActivity with "title" and
     * "url" extras equal to the given string resources; if nothing was started, the call on the
     * null intent throws.
     */
    private static void assertWebPage(Activity from, int title, int url) {
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(from.getString(title), page.getStringExtra("title"));
        assertEquals(from.getString(url), page.getStringExtra("url"));
    }

    @Test
    public void aboutShowsVersionLinksAndTheDevicePanelAfterSixTaps() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("responseSN", "SN123").putString("responseMacAddr", "AA:BB").putString("responseStatus", "1").commit();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        TextView version = about.findViewById(R.id.tv_app_version);
        // The label is followed by ":1.0", so the test build's version name must be 1.0.
        assertEquals(about.getString(R.string.app_version) + ":1.0", version.getText().toString());
        // The panel stays hidden through five taps, appears on the sixth and hides again on the
        // seventh.
        for (int i = 0; i < 5; i++) version.performClick();
        assertFalse(about.snMacView.isShown());
        version.performClick();
        assertTrue(about.snMacView.isShown());
        // Each line is a label, a colon, two spaces and the stored value; lines are joined by
        // newlines with none at the end.
        assertEquals("SN:  SN123\nMacAddr:  AA:BB\nStatus:  1", about.snMacView.getText().toString());
        version.performClick();
        assertFalse(about.snMacView.isShown());

        about.findViewById(R.id.tv_agreement).performClick();
        assertWebPage(about, R.string.txt_pact, R.string.url_terms_of_service);
        about.findViewById(R.id.tv_privacy).performClick();
        assertWebPage(about, R.string.txt_privacy, R.string.url_privacy_policy);
        about.findViewById(R.id.information_rules).performClick();
        // The two information rows send int "type" 1 and 2; with a default of 0, a missing extra
        // fails both checks.
        assertEquals(1, shadowOf(about).getNextStartedActivity().getIntExtra("type", 0));
        about.findViewById(R.id.information).performClick();
        assertEquals(2, shadowOf(about).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void helpTopicsOpenTheirDescriptions() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        assertEquals(help.getString(R.string.general_qa), title(help));
        int[] rows = {R.id.txt_function, R.id.txt_attention, R.id.txt_problem, R.id.txt_use};
        // The array order is the type each row must send, so the loop index doubles as the
        // expected extra: txt_function sends 0 and txt_use sends 3. The -1 default makes a missing
        // extra fail even for type 0.
        for (int type = 0; type < rows.length; type++) {
            help.findViewById(rows[type]).performClick();
            Intent topic = shadowOf(help).getNextStartedActivity();
            assertEquals(DescriptionActivity.class.getName(), topic.getComponent().getClassName());
            assertEquals(type, topic.getIntExtra("type", -1));
        }
        // DescriptionActivityTest covers the pages themselves.
    }

    @Test
    public void informationPagesOpenTheirPdf() {
        InformationRulesActivity rules = Robolectric.setupActivity(InformationRulesActivity.class);
        assertEquals(rules.getString(R.string.txt_information_rules), title(rules));
        // Without an extra the page shows the information-rules title; with type 2 it shows the
        // information title.
        InformationRulesActivity info = Robolectric.buildActivity(InformationRulesActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        assertEquals(info.getString(R.string.txt_information), title(info));
        StringBuilder log = new StringBuilder();
        // Gathers every message logged under the "PDFView" tag by both activities, in the order
        // they were created.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDFView")) log.append(item.msg).append('\n');
        // Expects exactly two lines, one per page, each naming its PDF asset and a byte count that
        // does not start with 0. An empty asset, a missing one or an extra line under that tag
        // fails; the joined log serves as the failure message.
        assertTrue(log.toString(), log.toString().matches("information_rules\\.pdf: [1-9]\\d* bytes\ninformation\\.pdf: [1-9]\\d* bytes\n"));
        info.findViewById(R.id.left_btn).performClick();
        assertTrue(info.isFinishing());
    }

    private static boolean agreementShown(MainActivity main) {
        // Returns false when nothing was started for a result. Request code 4 is also the code
        // later passed to MainActivity's onActivityResult.
        ShadowActivity.IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
        return shown != null && shown.requestCode == 4
                && shown.intent.getComponent().getClassName().equals(AgreementActivity.class.getName());
    }

    @Test
    public void agreementShownUntilAccepted() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Nothing has been accepted yet, so the first MainActivity launches the agreement screen
        // right away.
        assertTrue(agreementShown(main));
        AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
        TextView text = agreement.findViewById(R.id.text_agreement);
        // The first clickable span in the text opens the terms page and the second opens the
        // privacy page, so their order in the text matters.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertWebPage(agreement, R.string.txt_pact, R.string.url_terms_of_service);
        links[1].onClick(text);
        assertWebPage(agreement, R.string.txt_privacy, R.string.url_privacy_policy);

        // Refusing cancels, and the app closes with it.
        agreement.findViewById(R.id.btn_left).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(agreement).getResultCode());
        assertTrue(agreement.isFinishing());
        // The two activities were built separately and are not linked, so the agreement's result
        // is handed to MainActivity by hand.
        main.onActivityResult(4, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        // Refusing stores nothing, so a new MainActivity asks again.
        main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(agreementShown(main));

        agreement = Robolectric.setupActivity(AgreementActivity.class);
        agreement.findViewById(R.id.btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // An accepted result keeps MainActivity open, and a MainActivity built afterwards starts
        // no agreement.
        main.onActivityResult(4, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        assertFalse(agreementShown(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void webViewLoadsThePageAndKeepsLinksInside() {
        Intent intent = new Intent().putExtra("title", "Terms").putExtra("url", "https://vendor.example/t.html");
        // The shadow WebView only records the URLs it is asked to load, so no page is fetched.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Terms", title(web));
        WebView view = web.webView;
        assertEquals("https://vendor.example/t.html", shadowOf(view).getLastLoadedUrl());
        // The progress bar shows while loading and is hidden once the client reports the page
        // finished.
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://vendor.example/t.html");
        assertEquals(View.GONE, web.progressBar.getVisibility());
        // Returning true means the client handles the link itself, loading it into the same
        // WebView.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://vendor.example/p.html"));
        assertEquals("https://vendor.example/p.html", shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.left_btn).performClick();
        assertTrue(web.isFinishing());
    }
}
