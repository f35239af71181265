/*
 * Sends each CommandSender request form to the AppCamera rule and reads the replies back through
 * ResponseParser. Each request carries a what number, and the shared listener files the reply body
 * or failure text under that number. await runs the Robolectric main looper until that entry
 * appears. Every change is then confirmed by re-reading the whole settings list with command 3014,
 * not only by the change's own reply.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvevel.dvr.AppCamera;
import com.garvevel.model.MediaFile;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.media.ParseResult;

/**
 * CommandSender's request forms (int par, on/off par, text str, the paged list) reach the camera
 * stand-in, which answers from what they set.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandSenderTest {

    @Rule
    public final AppCamera camera = new AppCamera();
    /**
     * Keyed by the what number given to each request. A later reply under the same number
     * overwrites the earlier one.
     */
    private final Map<Integer, String> replies = new HashMap<>();
    private final OnResponseListener listener = new OnResponseListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response response) {
            replies.put(what, (String) response.get());
        }

        @Override
        public void onFailed(int what, Response response) {
            // A failure is stored as text so that await still returns, and the assertion that
            // follows shows the exception.
            replies.put(what, "failed " + response.getException());
        }

        @Override
        public void onFinish(int what) {
        }
    };

    private String await(int what) throws InterruptedException {
        // The loop runs at most 100 rounds, each idling 50 ms of looper time so queued callbacks
        // run, then sleeping 20 ms of real time. That is about 2 s of real waiting before it gives
        // up.
        for (int i = 0; i < 100 && !replies.containsKey(what); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Returns null on timeout, and callers pass that on to the parser.
        return replies.get(what);
    }

    private String setting(String cmd) throws InterruptedException {
        // The old 3014 reply is removed first; otherwise await would return the previous list at
        // once.
        replies.remove(3014);
        CommandSender.sendCommand(3014, 3014, listener);
        for (ParseResult item : ResponseParser.parseStatusList(await(3014))) {
            if (item.getCmd().equals(cmd)) return item.getStrValue();
        }
        // Returns null when the command is absent from the list.
        return null;
    }

    @Test
    public void eachFormReachesTheCamera() throws Exception {
        CommandSender.sendCommandWithPar(1, 2003, 2, listener);
        // The direct reply must carry status 0, and the stored value 2 is then confirmed through
        // the settings list.
        assertEquals("0", ResponseParser.parse(await(1)).status);
        assertEquals("2", setting("2003"));

        // The switch form sends false, which must read back as 0, and true, which must read back
        // as 1.
        CommandSender.sendSwitchCommand(2, 2007, false, listener);
        await(2);
        assertEquals("0", setting("2007"));
        CommandSender.sendSwitchCommand(3, 2007, true, listener);
        await(3);
        assertEquals("1", setting("2007"));

        CommandSender.sendCommandWithString(4, 8053, "LSVAB4180E2123456", listener);
        await(4);
        // Text set with 8053 is read back by a plain 8053 request with no argument.
        CommandSender.sendCommand(5, 8053, listener);
        assertEquals("LSVAB4180E2123456", ResponseParser.parse(await(5)).getValue());

        // The reply's first file must carry flag 0, and the list must end with the flag -1 entry
        // that parseList adds for an end marker.
        CommandSender.requestVideoList(0, System.currentTimeMillis(), 10, 6, listener);
        List<MediaFile> videos = ResponseParser.parseList(await(6)).getList();
        assertEquals(0, videos.get(0).flag);
        assertEquals(-1, videos.get(videos.size() - 1).flag);
    }
}
