/*
 * Every public method ends in the private add, which builds one GET request from cmd plus at most
 * one of par or str. It optionally sets a timeout, requests the network only and queues the
 * request through CCKit with the caller's what. The many public names are aliases: each group
 * differs only in which parameter it sends and how the value is made.
 */
package app.util;

import com.garvevel.cckit.CCKit;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the camera's commands, GET <camera>/?custom=1&cmd=N with an optional int "par" or text
 * "str", and queues them through CCKit. The first int of each call is the "what" the listener gets
 * back, the second the command.
 */
public class CommandSender {

    /**
     * par is boxed so that null can mean absent; the int overloads always pass a value, so par 0
     * is sent rather than dropped.
     */
    private static void add(int what, int cmd, Integer par, String str, int timeoutSeconds, OnResponseListener listener) {
        Request<String> request = CCKit.getInstance().createGetRequest(CCKit.HOST + "/?");
        // custom=1 goes with every command; for example, sendResetRequest with cmd 2015 adds
        // cmd=2015 and par=0.
        request.add("custom", "1").add("cmd", cmd);
        if (par != null) request.add("par", par);
        if (str != null) request.add("str", str);
        // Zero or a negative value keeps the library's default timeouts. Otherwise seconds become
        // milliseconds for both connect and read, so 30 gives 30000. Above about 2147483 seconds
        // the int product overflows.
        if (timeoutSeconds > 0) {
            request.setConnectTimeout(timeoutSeconds * 1000);
            request.setReadTimeout(timeoutSeconds * 1000);
        }
        // The request goes to the network, not the cache, so each call reaches the camera.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(what, request, listener);
    }

    private static void add(int what, int cmd, Integer par, String str, OnResponseListener listener) {
        // A timeout of 0 fails the check above, so the library defaults stay.
        add(what, cmd, par, str, 0, listener);
    }

    // ---- the command alone ----

    public static void sendCommand(int what, int cmd, OnResponseListener listener) {
        add(what, cmd, null, null, listener);
    }

    public static void send(int what, int cmd, OnResponseListener listener) {
        // send, request, requestCommand and sendSimpleCommand all forward here unchanged and build
        // the identical request.
        sendCommand(what, cmd, listener);
    }

    public static void request(int what, int cmd, OnResponseListener listener) {
        sendCommand(what, cmd, listener);
    }

    public static void requestCommand(int what, int cmd, OnResponseListener listener) {
        sendCommand(what, cmd, listener);
    }

    public static void sendSimpleCommand(int what, int cmd, OnResponseListener listener) {
        sendCommand(what, cmd, listener);
    }

    public static void sendQuery(int cmd, OnResponseListener listener) {
        // what is the command number itself: cmd 5 comes back as what 5, so replies are told apart
        // by command.
        sendCommand(cmd, cmd, listener);
    }

    /**
     * The command with a longer time-out for the camera's reply.
     */
    public static void sendWithTimeout(int what, int cmd, int timeoutSeconds, OnResponseListener listener) {
        // A positive timeoutSeconds sets both timeouts; 0 behaves exactly like sendCommand.
        add(what, cmd, null, null, timeoutSeconds, listener);
    }

    // ---- with an int "par" ----

    public static void sendCommand(int what, int cmd, int par, OnResponseListener listener) {
        // The int autoboxes, so par is always sent, including 0.
        add(what, cmd, par, null, listener);
    }

    public static void sendCommandWithParam(int what, int cmd, int par, OnResponseListener listener) {
        // This and the seven methods after it, through sendSpaceAllocationCommand, forward
        // unchanged and differ only in name.
        sendCommand(what, cmd, par, listener);
    }

    public static void sendCommandWithPar(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    public static void sendCommandWithValue(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    public static void sendValueCommand(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    public static void sendSetCommand(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    public static void sendWithValue(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    public static void sendGsensorCommand(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    public static void sendSpaceAllocationCommand(int what, int cmd, int par, OnResponseListener listener) {
        sendCommand(what, cmd, par, listener);
    }

    /**
     * 2015 around a reset: the live stream stops (par 0) before it, and starts again (par 1) after.
     */
    public static void sendResetRequest(int what, int cmd, OnResponseListener listener) {
        // Neither this nor sendResetConfirm sends the reset itself; the caller sends it between
        // the two.
        sendCommand(what, cmd, 0, listener);
    }

    public static void sendResetConfirm(int what, int cmd, OnResponseListener listener) {
        sendCommand(what, cmd, 1, listener);
    }

    // ---- with an on/off "par": true is 1, false 0 ----

    public static void sendCommandWithFlag(int what, int cmd, boolean on, OnResponseListener listener) {
        // sendSwitchCommand, sendHdrCommand and sendFormatCommand forward here unchanged, so all
        // four send the same par for the same flag.
        sendCommand(what, cmd, on ? 1 : 0, listener);
    }

    public static void sendSwitchCommand(int what, int cmd, boolean on, OnResponseListener listener) {
        sendCommandWithFlag(what, cmd, on, listener);
    }

    public static void sendHdrCommand(int what, int cmd, boolean on, OnResponseListener listener) {
        sendCommandWithFlag(what, cmd, on, listener);
    }

    public static void sendFormatCommand(int what, int cmd, boolean on, OnResponseListener listener) {
        sendCommandWithFlag(what, cmd, on, listener);
    }

    // ---- with a text "str" ----

    public static void sendCommandWithString(int what, int cmd, String str, OnResponseListener listener) {
        // str goes out as given, unchanged here; a null str sends the bare command, like
        // sendCommand.
        add(what, cmd, null, str, listener);
    }

    public static void sendCommandWithText(int what, int cmd, String str, OnResponseListener listener) {
        // sendCommandWithText, sendWithText, sendWithParam and sendParamCommand are plain aliases
        // of sendCommandWithString.
        sendCommandWithString(what, cmd, str, listener);
    }

    public static void sendWithText(int what, int cmd, String str, OnResponseListener listener) {
        sendCommandWithString(what, cmd, str, listener);
    }

    public static void sendWithParam(int what, int cmd, String str, OnResponseListener listener) {
        sendCommandWithString(what, cmd, str, listener);
    }

    public static void sendParamCommand(int what, int cmd, String str, OnResponseListener listener) {
        sendCommandWithString(what, cmd, str, listener);
    }

    /**
     * A command on one of the camera's files; str is its device path (A:\... or B:\...).
     */
    public static void sendFileCommand(int what, String path, int cmd, OnResponseListener listener) {
        // The path comes before cmd here, the reverse of the str methods; because one is a String
        // and the other an int, swapping them fails to compile.
        sendCommandWithString(what, cmd, path, listener);
    }

    public static void send(int what, String path, int cmd, OnResponseListener listener) {
        // This overload differs from send(what, cmd, listener) by its String path, so it is chosen
        // only when a path is passed.
        sendFileCommand(what, path, cmd, listener);
    }

    /**
     * 3005 sets the camera's date to the phone's (str yyyy-MM-dd).
     */
    public static void syncTime(int what, int cmd, OnResponseListener listener) {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across threads. It uses the phone's default time zone, and Locale.US keeps the digits
        // ASCII.
        sendCommandWithString(what, cmd, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), listener);
    }

    /**
     * 3006, sent right after syncTime, sets the camera's time of day to the phone's (str
     * HH:mm:ss).
     */
    public static void requestParams(int what, int cmd, OnResponseListener listener) {
        // The formatting rules match syncTime, but a separate Date is read, so each command
        // carries the moment it was built.
        sendCommandWithString(what, cmd, new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()), listener);
    }

    /**
     * A page of the card's list (8055, the form MediaTFActivity builds): at most count photos taken
     * between start and end (ms), newest first.
     */
    public static void requestPhotoList(long start, long end, int count, int what, OnResponseListener listener) {
        // Milliseconds become whole seconds by truncation: start 1000500, end 2000999 and count 20
        // give str "1000-2000-20-2".
        sendCommandWithString(what, 8055, start / 1000 + "-" + end / 1000 + "-" + count + "-2", listener);
    }

    public static void requestVideoList(long start, long end, int count, int what, OnResponseListener listener) {
        // The same str form ending in 1 instead of 2, sent with the same fixed cmd 8055.
        sendCommandWithString(what, 8055, start / 1000 + "-" + end / 1000 + "-" + count + "-1", listener);
    }
}
