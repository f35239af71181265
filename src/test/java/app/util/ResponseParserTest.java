/*
 * Feeds ResponseParser replies in the Function XML form and checks where each value lands:
 * ParseResult getters and fields, MediaFile entries, and the capability menus written into the
 * shared CCKit config. reply wraps a body in the XML prolog and Function tags. The heartbeat test
 * passes a bare fragment instead, to show that parse copes without them.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.device.media.LocalMediaStore;
import app.device.media.ParseResult;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private static String reply(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + body + "\n</Function>\n";
    }

    @Test
    public void valuesGoWhereTheScreensReadThem() {
        ParseResult version = ResponseParser.parse(reply("<Cmd>3012</Cmd>\n<Status>0</Status>\n<String>1.0.50</String>"));
        assertEquals("3012", version.getCmd());
        assertEquals("0", version.status);
        // A String element fills both getValue and getLink, so code reading either one sees the
        // version.
        assertEquals("1.0.50", version.getValue());
        assertEquals("1.0.50", version.getLink());

        ParseResult space = ResponseParser.parse(reply("<Cmd>3017</Cmd>\n<Status>0</Status>\n<Value>1024</Value>"));
        assertEquals("1024", space.value);
        assertEquals("1024", space.getValueStr());
        // A Value element goes only to the value field and getValueStr; getValue stays null.
        assertNull(space.getValue());

        // Elements with no line breaks between them parse the same as the line-broken form above.
        ParseResult identity = ResponseParser.parse(reply("<Cmd>8015</Cmd><Status>0</Status><SN>ABCDEFGHIJ0123456789</SN><MAC>AA:BB:CC:DD:EE:FF</MAC>"));
        assertEquals("ABCDEFGHIJ0123456789", identity.getSnValue());
        assertEquals("AA:BB:CC:DD:EE:FF", identity.getMacAddr());

        ParseResult wifi = ResponseParser.parse(reply("<Cmd>3029</Cmd><Status>0</Status><SSID>CAR_DVR_1A2B</SSID><PASSPHRASE>MTIzNDU2Nzg=</PASSPHRASE>"));
        assertEquals("CAR_DVR_1A2B", wifi.getSsid());
        // getPassPhrase returns the passphrase still encoded, and StringCodec.decode gives the
        // plain text.
        assertEquals("12345678", StringCodec.decode(wifi.getPassPhrase()));
    }

    @Test
    public void heartbeatFragmentsAndBadRepliesStillGiveAResult() {
        // A fragment with no prolog and no opening Function tag still yields cmd, value, progress
        // and percent.
        ParseResult push = ResponseParser.parse("<Cmd>8050</Cmd>\n<Status>0</Status>\n<Value>2</Value>\n<Progress>3/10</Progress>\n<Percent>30</Percent>\n</Function>");
        assertEquals("8050", push.cmd);
        assertEquals("2", push.value);
        assertEquals("3/10", push.progress);
        assertEquals("30", push.percent);
        // Both a non-XML body and a null body give status -1 instead of throwing.
        assertEquals("-1", ResponseParser.parse("Failed to connect").status);
        assertEquals("-1", ResponseParser.parse(null).status);
    }

    @Test
    public void fileListsSplitVideosFromPhotosAndMarkTheEnd() {
        ParseResult list = ResponseParser.parseList(reply("<Cmd>8055</Cmd><Status>0</Status>"
                + "<File><NAME>2026_1215_101010_001.MOV</NAME><FPATH>A:\\CARDV\\MOVIE\\2026_1215_101010_001.MOV</FPATH><SIZE>3145728</SIZE><TIME>2026/12/15 10:10:10</TIME></File>"
                + "<File><NAME>2026_1215_101500_002.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\2026_1215_101500_002.JPG</FPATH><SIZE>1048576</SIZE><TIME>2026/12/15 10:15:00</TIME></File>"
                + "<End>1</End>"));
        // The MOV entry lands in getList with flag 0, and the JPG entry lands in getList2 with
        // flag 1.
        List<MediaFile> videos = list.getList();
        MediaFile video = videos.get(0);
        assertEquals(0, video.flag);
        // folder holds the NAME value, not a directory.
        assertEquals("2026_1215_101010_001.MOV", video.folder);
        assertEquals("A:\\CARDV\\MOVIE\\2026_1215_101010_001.MOV", video.filePath);
        // SIZE is stored in megabytes: 3145728 / 1048576 = 3.0.
        assertEquals(3f, video.size, 0.001f);
        // TIME is split at the space into a date part and a time part.
        assertEquals("2026/12/15", video.date);
        assertEquals("10:10:10", video.time);
        // The End element adds a closing entry with flag -1 after the last video.
        assertEquals(-1, videos.get(1).flag);
        MediaFile photo = (MediaFile) list.getList2().get(0);
        assertEquals(1, photo.flag);
        // The photo list also holds two entries for its one photo.
        assertEquals(2, list.getList2().size());
        // Without an End element the list holds only the one file and no closing entry.
        assertEquals(1, ResponseParser.parseList(reply("<Cmd>8055</Cmd><Status>0</Status><File><NAME>a.MOV</NAME><TIME>2026/12/15 10:10:10</TIME></File>")).getList().size());
    }

    @Test
    public void settingsResolutionsAndMenus() {
        // The leading 3014/0 pair is the reply's own header and is dropped. Each later Cmd is
        // paired with the Status after it, so three pairs give two settings.
        List<ParseResult> settings = ResponseParser.parseStatusList(reply("<Cmd>3014</Cmd>\n<Status>0</Status>\n<Cmd>2002</Cmd>\n<Status>1</Status>\n<Cmd>2003</Cmd>\n<Status>2</Status>"));
        assertEquals(2, settings.size());
        assertEquals("2002", settings.get(0).getCmd());
        assertEquals("1", settings.get(0).getStrValue());

        // Each Item gives one result carrying its Id and Name.
        List<ParseResult> sizes = ResponseParser.parseResolutionList(reply("<Cmd>3030</Cmd><Status>0</Status><Item><Id>1</Id><Name>1080P</Name></Item>"));
        assertEquals("1", sizes.get(0).getId());
        assertEquals("1080P", sizes.get(0).getName());

        // parseCapabilities writes into the CCKit config singleton, so its effect is read back
        // from there.
        ResponseParser.parseCapabilities(reply("<Cmd>3031</Cmd><Status>0</Status><Menu><Cmd>2003</Cmd><Option>OFF</Option><Option>1MIN</Option></Menu><Menu><Cmd>3032</Cmd></Menu>"));
        LocalMediaStore config = CCKit.getInstance().getConfig();
        // The options of the 2003 menu become the cyclic record list in order: OFF, then 1MIN.
        assertEquals("1MIN", config.getCyclicRecordList().get(1).getText());
        assertEquals(2, config.getCyclicRecordList().size());
        // A 3032 menu with no options is enough to set hotspotSupported.
        assertEquals(true, config.hotspotSupported);
    }
}
