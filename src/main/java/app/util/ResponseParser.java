/*
 * Turns camera XML text into ParseResult objects with regular expressions rather than an XML
 * parser. TAG matches any flat element whose body holds no '<'. The block patterns cut out
 * repeated File, Item and Menu sections, and TAG is run again inside each one. parse fills the
 * top-level fields and is reused by parseList, while parseCapabilities writes straight into the
 * config held by CCKit and returns nothing. A null input is treated as an empty string in every
 * method.
 */
package app.util;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.MediaFile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.device.media.LocalMediaStore;
import app.device.media.ParseResult;
import app.device.media.ParsedValue;

/**
 * Reads the camera's XML replies (<Function><Cmd>N</Cmd><Status>S</Status>...</Function>) and the
 * blocks it pushes over the heartbeat socket, which may come without <Function>. Each value goes
 * to the ParseResult field that the callers' getter reads. A reply is never answered with null: a
 * reply without a status gets status "-1".
 */
public class ResponseParser {

    /**
     * The backreference makes the closing tag match the opening one, and [^<]* means an element
     * that wraps other elements never matches as a whole; only its innermost leaves do. For
     * example, <Cmd>3014</Cmd> gives group 1 "Cmd" and group 2 "3014".
     */
    private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    /**
     * The reluctant .*? with DOTALL stops at the first closing tag, so each block is matched on
     * its own even when it spans line breaks.
     */
    private static final Pattern FILE = Pattern.compile("<File>(.*?)</File>", Pattern.DOTALL);
    private static final Pattern ITEM = Pattern.compile("<Item>(.*?)</Item>", Pattern.DOTALL);
    private static final Pattern MENU = Pattern.compile("<Menu>(.*?)</Menu>", Pattern.DOTALL);

    public static ParseResult parse(String xml) {
        ParseResult result = new ParseResult();
        Matcher m = TAG.matcher(xml == null ? "" : xml);
        while (m.find()) {
            String value = m.group(2).trim();
            switch (m.group(1)) {
                // Cmd and Status are kept only from their first match, so the reply's own pair
                // wins over later pairs in the same text, such as the setting pairs of 3014.
                case "Cmd":
                    if (result.cmd == null) result.setCmd(value);
                    break;
                case "Status":
                    if (result.status == null) result.setStatusValue(value);
                    break;
                // The remaining tags are overwritten by each later match, so the last occurrence
                // in the text is the one kept.
                case "Value":
                    result.value = value;
                    break;
                case "String":
                    result.strValue = value;
                    break;
                case "SSID":
                    result.setSsidValue(value);
                    break;
                case "PASSPHRASE":
                    result.setValue(value);
                    break;
                case "SN":
                    result.setMacValue(value);
                    break;
                case "MAC":
                    result.setSn(value);
                    break;
                case "Progress":
                    result.progress = value;
                    break;
                case "Percent":
                    result.percent = value;
                    break;
                case "Flag":
                    result.flag = value;
                    break;
                default:
                    break;
            }
        }
        if (result.status == null) {
            result.setStatusValue("-1");
        }
        return result;
    }

    /**
     * A file list (3015, 8013, 8055): videos in getList(), photos (.JPG) in getList2(), newest
     * first as the camera sends them, sizes in MB (title "1.50 MB"). Videos get flag 0, photos
     * flag 1; when the camera has no more files (<End>) both lists end with an entry of flag -1.
     */
    public static ParseResult parseList(String xml) {
        // The whole text is read twice: once by parse for the reply's Cmd and Status, whose switch
        // ignores the file tags, and then once per File block below.
        ParseResult result = parse(xml);
        ArrayList<MediaFile> videos = new ArrayList<>();
        ArrayList<MediaFile> photos = new ArrayList<>();
        Matcher m = FILE.matcher(xml == null ? "" : xml);
        while (m.find()) {
            MediaFile file = new MediaFile();
            Matcher t = TAG.matcher(m.group(1));
            while (t.find()) {
                String value = t.group(2).trim();
                switch (t.group(1)) {
                    case "NAME":
                        file.name = value;
                        // folder receives the same text as name.
                        file.folder = value;
                        break;
                    case "FPATH":
                        file.filePath = value;
                        break;
                    case "SIZE":
                        // Bytes are divided by 1048576; for example, SIZE 1572864 gives 1.5 and
                        // the title "1.50 MB". A non-numeric SIZE throws NumberFormatException out
                        // of parseList.
                        file.size = Long.parseLong(value) / (1024f * 1024f);
                        file.title = new DecimalFormat("0.00").format(file.size) + " MB";
                        break;
                    case "TIME":
                        // The first ten characters become the date, index 10 is skipped as a
                        // separator, and the rest becomes the time; a value shorter than 11
                        // characters throws StringIndexOutOfBoundsException.
                        file.date = value.substring(0, 10);
                        file.time = value.substring(11);
                        break;
                    default:
                        break;
                }
            }
            // toUpperCase makes the extension test ignore case, and a file with no NAME counts as
            // a video.
            boolean photo = file.name != null && file.name.toUpperCase().endsWith(".JPG");
            file.flag = photo ? 1 : 0;
            (photo ? photos : videos).add(file);
        }
        // This is an exact text match, so whitespace inside the tag or any value other than 1 adds
        // no marker. The same MediaFile instance, with no fields set here, ends both lists.
        if (xml != null && xml.contains("<End>1</End>")) {
            MediaFile end = new MediaFile();
            videos.add(end);
            photos.add(end);
        }
        result.setList(videos);
        result.setList2(photos);
        return result;
    }

    /**
     * 3014: every setting as a pair <Cmd>setting</Cmd><Status>value</Status> after the reply's own
     * pair; each becomes an entry with getCmd() and getStrValue().
     */
    public static List<ParseResult> parseStatusList(String xml) {
        List<ParseResult> list = new ArrayList<>();
        // The pattern is compiled on every call. \s* allows whitespace between a Cmd and its
        // Status, but a pair separated by any other tag is not matched.
        Matcher m = Pattern.compile("<Cmd>([^<]*)</Cmd>\\s*<Status>([^<]*)</Status>").matcher(xml == null ? "" : xml);
        // The first find consumes the reply's own pair and drops it, so only the pairs after it
        // become entries; with zero or one pair the list comes back empty.
        if (m.find()) {
            while (m.find()) {
                ParseResult item = new ParseResult();
                item.setCmd(m.group(1).trim());
                item.setPassPhrase(m.group(2).trim());
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 3030: one entry per resolution, with getId() and getName().
     */
    public static List<ParseResult> parseResolutionList(String xml) {
        List<ParseResult> list = new ArrayList<>();
        Matcher m = ITEM.matcher(xml == null ? "" : xml);
        // Every Item yields an entry, even one with no Id or Name, which leaves those fields null;
        // a repeated Id or Name keeps the last value.
        while (m.find()) {
            ParseResult item = new ParseResult();
            Matcher t = TAG.matcher(m.group(1));
            while (t.find()) {
                if (t.group(1).equals("Id")) item.id = t.group(2).trim();
                if (t.group(1).equals("Name")) item.name = t.group(2).trim();
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 3031: fills the device config's option lists from the camera's menus, and marks the hotspot
     * supported when the camera lists its command (3032).
     */
    public static void parseCapabilities(String xml) {
        // The config object from CCKit is changed in place, so other holders of it see the new
        // option lists at once.
        LocalMediaStore config = CCKit.getInstance().getConfig();
        Matcher m = MENU.matcher(xml == null ? "" : xml);
        while (m.find()) {
            Matcher t = TAG.matcher(m.group(1));
            // options is reset for each Menu, so Option tags are collected only after a Cmd that
            // maps to a list within the same Menu; Options that come earlier, or follow an
            // unmapped Cmd that starts the Menu, are dropped.
            ArrayList<ParsedValue> options = null;
            while (t.find()) {
                String value = t.group(2).trim();
                if (t.group(1).equals("Cmd")) {
                    switch (value) {
                        case "2003":
                            options = config.getCyclicRecordList();
                            break;
                        case "2011":
                            options = config.getDrivingGsensorList();
                            break;
                        case "8005":
                            options = config.getParkingGsensorList();
                            break;
                        case "8026":
                            options = config.getDelayShutdownList();
                            break;
                        case "8027":
                            options = config.getVolumeList();
                            break;
                        case "3032":
                            config.hotspotSupported = true;
                            break;
                        default:
                            break;
                    }
                    // Clearing the list when its Cmd appears makes a second parse replace the
                    // options instead of appending to them; if one Cmd appears in two Menus, only
                    // the later Menu's options remain.
                    if (options != null) options.clear();
                } else if (t.group(1).equals("Option") && options != null) {
                    ParsedValue option = new ParsedValue();
                    option.setText(value);
                    options.add(option);
                }
            }
        }
    }
}
