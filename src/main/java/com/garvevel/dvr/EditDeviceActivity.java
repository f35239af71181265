/*
 * Runs the device settings screen. It loads the device's current settings over tagged requests,
 * shows them as switches and picker rows, and sends each change back to the device. onResume sends
 * request 3016, and its reply starts initDevice, which requests the Wi‑Fi details, the status list
 * (3014), the resolution list (3030) and the capability lists (3031). One shared responseListener
 * dispatches every reply by its tag. It fills the index, flag and option-list fields that onClick
 * later hands to picker screens and that onActivityResult updates. Leaving the screen goes through
 * saveSettings: a request tagged 10 is followed by one tagged 1, and its reply closes the
 * activity.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callback.StatusListener;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import dialog.ConfirmDialog;
import dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.device.media.ParseResult;
import app.device.media.ParsedValue;

import app.download.HeartbeatClient;
import app.util.ResponseParser;

import app.status.AppStatusTracker;

import app.util.CommandSender;
import app.util.Logger2;
import app.util.StringCodec;

public class EditDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Named codes for the pickers that report a result; the resolution, delay, Wi‑Fi, OTA and
     * hotspot screens use the literals 1002, 1007, 1001, 1006 and 1011 instead, and
     * onActivityResult must match the same numbers.
     */
    private static final int REQUEST_CODE_CYCLIC = 1003;
    private static final int REQUEST_CODE_DRIVING_GSENSOR = 1005;
    private static final int REQUEST_CODE_PARKING_GSENSOR = 1010;
    private static final int REQUEST_CODE_VIN = 1009;
    private static final int REQUEST_CODE_VOLUME_CONTROL = 1008;
    private static final String TAG = "EditDeviceActivity";
    public LinearLayout connectionLayout;
    public RelativeLayout gsensorLayout;
    public LinearLayout drivingLayout;
    public RelativeLayout audioPowerOffLayout;
    public ImageView videoIcon5;
    public ImageView videoIcon10;
    public ImageView videoIcon15;
    public ImageView videoIcon20;
    public ImageView photoIcon10;
    public ImageView photoIcon20;
    public ImageView photoIcon30;
    public ImageView photoIcon40;
    public TextView toolbarTitle;
    public RelativeLayout otaLayout;
    public LinearLayout delayShutdownLayout;
    public LoadingDialog progressDialog;
    public LinearLayout volumeControlLayout;
    public RelativeLayout voiceLayout;
    public LinearLayout vinLayout;
    public final int maxItems = 10;
    public ImageButton audioButton = null;
    public ImageButton gsensorButton = null;
    public ImageButton allocationSpaceButton = null;
    public ImageButton hdrButton = null;
    public ImageButton wifiButton = null;
    public ImageButton resolutionButton = null;
    public ImageButton formatButton = null;
    public ImageButton resetButton = null;
    public ImageButton otaButton = null;
    public ImageButton deviceInfoButton = null;
    public ImageButton aboutButton = null;
    public ImageButton movieSectionButton = null;
    public ImageButton delayShutdownButton = null;
    public ImageButton volumeControlButton = null;
    public ImageButton voiceButton = null;
    public ImageButton vinButton = null;
    public ImageButton connectionButton = null;
    public ImageButton audioPowerOffButton = null;
    public ImageButton drivingGsensorButton = null;
    public ImageButton parkingGsensorButton = null;
    public TextView curGsensorText = null;
    public TextView curSectionText = null;
    public TextView curResolutionText = null;
    public TextView curDelayShutdownText = null;
    public TextView curVolumeControlText = null;
    public TextView curVinText = null;
    public TextView curDrivingGsensorText = null;
    public TextView curParkingGsensorText = null;
    /**
     * Local copies of the device's on/off settings. They are loaded from the 3014 reply, and each
     * is negated only when a toggle request's reply contains status 0, so a rejected change leaves
     * the switch as it was.
     */
    public boolean audioOn = false;
    public boolean hdrOn = false;
    public boolean allocationSpaceOn = false;
    /**
     * Set when a reset's 3011 reply succeeds; the next 3031 reply shows the "setting saved" toast
     * once and clears it.
     */
    public boolean pendingSave = false;
    public boolean gsensorOn = false;
    public boolean voiceOn = false;
    public boolean audioPowerOffOn = false;
    /**
     * Filled by the 3029 reply and passed to the password screen under curSSID and curPassword.
     */
    public String wifiSsid = "";
    public String wifiPassword = "";
    /**
     * Resolution id from the 3014 status list; the 3030 reply matches it, ignoring case, against
     * the offered resolutions to find resolutionIndex.
     */
    public String currentResolutionId = "";
    /**
     * Positions into the matching option lists below, not raw device values. For example,
     * cyclicIndex is shifted down by one in the 3031 handler when the device lists an OFF entry.
     */
    public int resolutionIndex = 0;
    public int cyclicIndex = 0;
    public int drivingIndex = 0;
    public int parkingIndex = 0;
    public int delayIndex = 0;
    public int volumeIndex = 0;
    public String vin = "";
    /**
     * Raw lists of display labels, rebuilt from device replies and handed to VideoSettingActivity
     * through putStringArrayList; each index field is only shown when it is below its list's size.
     */
    public ArrayList resolutionOptions = new ArrayList();
    public ArrayList cyclicOptions = new ArrayList();
    public ArrayList drivingGsensorOptions = new ArrayList();
    public ArrayList parkingGsensorOptions = new ArrayList();
    public ArrayList delayOptions = new ArrayList();
    public ArrayList volumeOptions = new ArrayList();
    /**
     * The "version" intent extra, read once in onCreate; null when the extra is absent. Its prefix
     * or substring decides which rows appear and which optional requests are sent.
     */
    public String appVersion = null;
    /**
     * One listener serves every request from this screen. The what value tells it which request a
     * reply belongs to, so a new request needs a matching case here or its reply is ignored by the
     * default branch.
     */
    public OnResponseListener responseListener = new OnResponseListener() {

        @Override
        public void onStart(int what) {
            Logger2.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response response) {
            int responseCode = response.getHeaders().getResponseCode();
            String result = (String) response.get();
            // Logs the tag, the HTTP response code, the network time in milliseconds and the full
            // body.
            Logger2.info("EditDevice onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis()) + ", result:\n" + result);
            // status stays null when the parser returns null; the code below then skips the retry
            // branch and dispatches by tag.
            ParseResult parseResult = ResponseParser.parse(result);
            String status = null;
            if (parseResult != null) {
                status = parseResult.status;
            }
            // A 3016 reply with status -22 or -256 triggers 3035, then 2001 with parameter 0, then
            // a fresh 3016, and returns without calling initDevice. Each new -22 or -256 reply
            // repeats this loop until another status comes back.
            if (status != null && !status.equals("0") && (status.equals("-22") || status.equals("-256"))) {
                switch (what) {
                    case 3016:
                        CommandSender.sendCommand(3035, 3035, responseListener);
                        CommandSender.sendCommandWithParam(2001, 2001, 0, responseListener);
                        CommandSender.sendCommand(3016, 3016, responseListener);
                        return;
                }
            }
            // Every case returns, so no reply is handled by more than one branch.
            switch (what) {
                // Second step of saving (tag 1, sent from case 10). After a 500 ms pause on a
                // background thread, the activity is closed on the UI thread.
                case 1:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The sleep runs off the main thread so the "saving" dialog stays
                                // visible briefly; an interrupt skips the close entirely.
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Closes only while the dialog still shows, so if
                                        // something has already dismissed it the screen stays
                                        // open.
                                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            finish();
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                // First step of saving: saveSettings sends 3021 under tag 10, and its success
                // sends 2001 with parameter 1 under tag 1, whose reply is handled in case 1 above.
                case 10:
                    CommandSender.sendCommandWithParam(1, 2001, 1, responseListener);
                    return;
                // Pattern shared by the switch toggles (2004, 2007, 2011, 3050, 8023, 8030): the
                // field is negated only on status 0, and the button is redrawn either way, so on
                // failure it shows the unchanged state.
                case 2004:
                    if (result.contains("<Status>0</Status>")) {
                        hdrOn = !hdrOn;
                    }
                    setSwitchBackground(hdrButton, hdrOn);
                    return;
                case 2007:
                    if (result.contains("<Status>0</Status>")) {
                        audioOn = !audioOn;
                    }
                    setSwitchBackground(audioButton, audioOn);
                    return;
                case 2011:
                    if (result.contains("<Status>0</Status>")) {
                        gsensorOn = !gsensorOn;
                    }
                    setSwitchBackground(gsensorButton, gsensorOn);
                    return;
                // Format result. The dialog is closed first, then the status picks the message: 0
                // is success, -52 and -63 have their own texts, and any other body counts as
                // failure.
                case 3010:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result.contains("<Status>0</Status>")) {
                        Toast.makeText(EditDeviceActivity.this, getString(R.string.format_suc), Toast.LENGTH_SHORT).show();
                        // After a successful format the device is sent 3021, the same command
                        // saveSettings uses.
                        CommandSender.sendCommand(3021, 3021, responseListener);
                        return;
                    } else if (result.contains("<Status>-52</Status>")) {
                        Toast.makeText(EditDeviceActivity.this, getString(R.string.sd_card_removed), Toast.LENGTH_LONG).show();
                        return;
                    } else if (result.contains("<Status>-63</Status>")) {
                        Toast.makeText(EditDeviceActivity.this, getString(R.string.sd_card_locked), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(EditDeviceActivity.this, getString(R.string.format_fail), Toast.LENGTH_LONG).show();
                        return;
                    }
                // Reset follow-up. On status 0 it marks pendingSave, sends 3021 and reloads
                // everything through initDevice, so the toast appears after the reload's 3031
                // reply.
                case 3011:
                    if (result.contains("<Status>0</Status>")) {
                        pendingSave = true;
                        CommandSender.sendCommand(3021, 3021, responseListener);
                        initDevice();
                        return;
                    }
                    return;
                // Walks the device's status list and copies each known command's value into the
                // matching field. It also reveals rows that are hidden by default (3050, 8026,
                // 8027, 8030) when the device reports them, and ignores unknown commands.
                case 3014:
                    for (ParseResult r : ResponseParser.parseStatusList(result)) {
                        String cmd = r.getCmd();
                        switch (cmd) {
                            case "2002":
                                currentResolutionId = r.getStrValue();
                                break;
                            case "2003":
                                // Integer.parseInt throws NumberFormatException on a non-numeric
                                // value, which aborts the rest of this loop and the handler; the
                                // same holds for 2011, 8005, 8026 and 8027.
                                cyclicIndex = Integer.parseInt(r.getStrValue());
                                break;
                            case "2004":
                                hdrOn = r.getStrValue().equals("1");
                                setSwitchBackground(hdrButton, hdrOn);
                                break;
                            case "2007":
                                audioOn = r.getStrValue().equals("1");
                                setSwitchBackground(audioButton, audioOn);
                                break;
                            case "2011":
                                // One value feeds two fields: drivingIndex uses it as the list
                                // position, and the g-sensor switch counts anything other than "0"
                                // as on. For example, "2" gives index 2 and gsensorOn true.
                                drivingIndex = Integer.parseInt(r.getStrValue());
                                gsensorOn = !r.getStrValue().equals("0");
                                setSwitchBackground(gsensorButton, gsensorOn);
                                break;
                            case "3050":
                                audioPowerOffOn = r.getStrValue().equals("1");
                                setSwitchBackground(audioPowerOffButton, audioPowerOffOn);
                                // This row starts GONE in bindViews and becomes visible only once
                                // the device reports the 3050 setting.
                                audioPowerOffLayout.setVisibility(View.VISIBLE);
                                break;
                            case "8005":
                                parkingIndex = Integer.parseInt(r.getStrValue());
                                break;
                            case "8023":
                                allocationSpaceOn = r.getStrValue().equals("1");
                                setSwitchBackground(allocationSpaceButton, allocationSpaceOn);
                                break;
                            case "8026":
                                delayIndex = Integer.parseInt(r.getStrValue());
                                delayShutdownLayout.setVisibility(View.VISIBLE);
                                break;
                            case "8027":
                                volumeIndex = Integer.parseInt(r.getStrValue());
                                volumeControlLayout.setVisibility(View.VISIBLE);
                                break;
                            case "8030":
                                voiceOn = r.getStrValue().equals("1");
                                setSwitchBackground(voiceButton, voiceOn);
                                voiceLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                // Normal 3016 reply (the retry statuses were handled above): begins the full
                // settings load.
                case 3016:
                    initDevice();
                    return;
                // Wi‑Fi details. The passphrase is decoded with StringCodec; if decoding throws,
                // the raw value is kept and stored anyway.
                case 3029:
                    ParseResult ssidResult = ResponseParser.parse(result);
                    wifiSsid = ssidResult.getSsid();
                    wifiPassword = ssidResult.getPassPhrase();
                    if (wifiPassword != null) {
                        try {
                            wifiPassword = StringCodec.decode(wifiPassword);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // Saved in the "editDevice" preferences file, a separate file from the
                        // "edit_device" one used for the photo and video counts.
                        getSharedPreferences("editDevice", MODE_PRIVATE).edit().putString("password", wifiPassword).apply();
                        return;
                    }
                    return;
                // Rebuilds resolutionOptions from the device list and moves resolutionIndex to the
                // entry whose id matches currentResolutionId. For example, ids [a, B, c] with
                // current "b" gives index 1. With no match, the previous index is kept.
                case 3030:
                    List<ParseResult> list = ResponseParser.parseResolutionList(result);
                    resolutionOptions.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // Relies on currentResolutionId from the 3014 reply; initDevice sends 3014
                        // before 3030, and if this reply were handled first the id would still be
                        // the previous or empty value.
                        if (list.get(i).getId().equalsIgnoreCase(currentResolutionId)) {
                            resolutionIndex = i;
                        }
                        resolutionOptions.add(list.get(i).getName());
                    }
                    // An index beyond the new list sets the text to null and so clears the label
                    // instead of throwing.
                    curResolutionText.setText(resolutionIndex < resolutionOptions.size() ? (CharSequence) resolutionOptions.get(resolutionIndex) : null);
                    return;
                // Capability lists. parseCapabilities fills the shared CCKit config, and each list
                // is then turned into localized labels in device order. Entries with unrecognized
                // text are dropped, so the index fields count positions among the kept labels
                // only.
                case 3031:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cleared before parsing so a value from an earlier parse does not carry over;
                    // the connection row is shown at the end only if it is true after this parse.
                    CCKit.getInstance().getConfig().hotspotSupported = false;
                    ResponseParser.parseCapabilities(result);
                    // One scratch list is reused for all five sections and is cleared after each
                    // copy, so labels from one section never leak into the next.
                    List<String> temp = new ArrayList<>();
                    ArrayList<ParsedValue> curValueList = CCKit.getInstance().getConfig().getCyclicRecordList();
                    if (curValueList != null) {
                        Iterator<ParsedValue> it2 = curValueList.iterator();
                        while (it2.hasNext()) {
                            String text = it2.next().getText();
                            switch (text) {
                                // The device's index counts OFF, but OFF gets no label here, so
                                // the stored index is reduced by one for each OFF. Example:
                                // entries [OFF, 1MIN, 3MIN] with cyclicIndex 2 becomes 1, which
                                // selects the 3-minute label. The value is never taken below 0.
                                case "OFF":
                                    if (cyclicIndex > 0) {
                                        cyclicIndex--;
                                    }
                                    break;
                                case "1MIN":
                                    temp.add(getString(R.string.recordmode_1min));
                                    break;
                                case "3MIN":
                                    temp.add(getString(R.string.recordmode_3min));
                                    break;
                                case "5MIN":
                                    temp.add(getString(R.string.recordmode_5min));
                                    break;
                                case "10MIN":
                                    temp.add(getString(R.string.recordmode_10min));
                                    break;
                                default:
                                    break;
                            }
                        }
                        cyclicOptions.clear();
                        cyclicOptions.addAll(temp);
                        temp.clear();
                        // The guard keeps an out-of-range index from throwing; in that case the
                        // previous label stays on screen.
                        if (cyclicOptions.size() > cyclicIndex) {
                            curSectionText.setText((CharSequence) cyclicOptions.get(cyclicIndex));
                        }
                    }
                    // Unlike the cyclic list, OFF gets its own label here, so drivingIndex is used
                    // unshifted.
                    ArrayList<ParsedValue> curValueList2 = CCKit.getInstance().getConfig().getDrivingGsensorList();
                    if (curValueList2 != null) {
                        Iterator<ParsedValue> it3 = curValueList2.iterator();
                        while (it3.hasNext()) {
                            String text2 = it3.next().getText();
                            switch (text2) {
                                case "LOW":
                                    temp.add(getString(R.string.setting_gsensor_low));
                                    break;
                                case "MED":
                                    temp.add(getString(R.string.setting_gsensor_medium));
                                    break;
                                case "OFF":
                                    temp.add(getString(R.string.setting_gsensor_off));
                                    break;
                                case "HIGH":
                                    temp.add(getString(R.string.setting_gsensor_high));
                                    break;
                                default:
                                    break;
                            }
                        }
                        drivingGsensorOptions.clear();
                        drivingGsensorOptions.addAll(temp);
                        temp.clear();
                        if (drivingGsensorOptions.size() > drivingIndex) {
                            curDrivingGsensorText.setText((CharSequence) drivingGsensorOptions.get(drivingIndex));
                        }
                    }
                    // Accepts both numeric levels "1" to "3" and the words LOW, MED and HIGH, plus
                    // OFF in two spellings, all mapped onto the same label set.
                    ArrayList<ParsedValue> curValueList3 = CCKit.getInstance().getConfig().getParkingGsensorList();
                    if (curValueList3 != null) {
                        Iterator<ParsedValue> it4 = curValueList3.iterator();
                        while (it4.hasNext()) {
                            String text3 = it4.next().getText();
                            switch (text3) {
                                case "1":
                                case "LOW":
                                    temp.add(getString(R.string.setting_gsensor_low));
                                    break;
                                case "2":
                                case "MED":
                                    temp.add(getString(R.string.setting_gsensor_medium));
                                    break;
                                case "3":
                                case "HIGH":
                                    temp.add(getString(R.string.setting_gsensor_high));
                                    break;
                                case "OFF":
                                case "Off":
                                    temp.add(getString(R.string.setting_gsensor_off));
                                    break;
                                default:
                                    break;
                            }
                        }
                        parkingGsensorOptions.clear();
                        parkingGsensorOptions.addAll(temp);
                        temp.clear();
                        if (parkingGsensorOptions.size() > parkingIndex) {
                            curParkingGsensorText.setText((CharSequence) parkingGsensorOptions.get(parkingIndex));
                        }
                    }
                    // Only 3MIN and 6MIN produce labels; any other delay entry is skipped.
                    ArrayList<ParsedValue> curValueList4 = CCKit.getInstance().getConfig().getDelayShutdownList();
                    if (curValueList4 != null) {
                        Iterator<ParsedValue> it5 = curValueList4.iterator();
                        while (it5.hasNext()) {
                            String text4 = it5.next().getText();
                            if (text4.equals("3MIN")) {
                                temp.add(getString(R.string.recordmode_3min));
                            } else if (text4.equals("6MIN")) {
                                temp.add(getString(R.string.recordmode_6min));
                            }
                        }
                        delayOptions.clear();
                        delayOptions.addAll(temp);
                        temp.clear();
                        if (delayOptions.size() > delayIndex) {
                            curDelayShutdownText.setText((CharSequence) delayOptions.get(delayIndex));
                        }
                    }
                    // Volume levels reuse the g-sensor low, medium and high strings as labels.
                    ArrayList<ParsedValue> curValueList5 = CCKit.getInstance().getConfig().getVolumeList();
                    if (curValueList5 != null) {
                        Iterator<ParsedValue> it6 = curValueList5.iterator();
                        while (it6.hasNext()) {
                            String text5 = it6.next().getText();
                            switch (text5) {
                                case "LOW":
                                    temp.add(getString(R.string.setting_gsensor_low));
                                    break;
                                case "MED":
                                    temp.add(getString(R.string.setting_gsensor_medium));
                                    break;
                                case "HIGH":
                                    temp.add(getString(R.string.setting_gsensor_high));
                                    break;
                                default:
                                    break;
                            }
                        }
                        volumeOptions.clear();
                        volumeOptions.addAll(temp);
                        temp.clear();
                        if (volumeOptions.size() > volumeIndex) {
                            curVolumeControlText.setText((CharSequence) volumeOptions.get(volumeIndex));
                        }
                    }
                    // Reveals the hotspot row when the capability parse above set
                    // hotspotSupported.
                    if (CCKit.getInstance().getConfig().hotspotSupported) {
                        connectionLayout.setVisibility(View.VISIBLE);
                    }
                    // Dismissed without the isShowing check used elsewhere; the 3031 reply is the
                    // last one initDevice requests and closes the loading dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Shows the confirmation once per reset; pendingSave is cleared before the
                    // toast so a later 3031 reply does not repeat it.
                    if (pendingSave) {
                        pendingSave = false;
                        Toast.makeText(EditDeviceActivity.this, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                case 3050:
                    if (result.contains("<Status>0</Status>")) {
                        audioPowerOffOn = !audioPowerOffOn;
                    }
                    setSwitchBackground(audioPowerOffButton, audioPowerOffOn);
                    return;
                case 8023:
                    if (result.contains("<Status>0</Status>")) {
                        allocationSpaceOn = !allocationSpaceOn;
                    }
                    setSwitchBackground(allocationSpaceButton, allocationSpaceOn);
                    return;
                case 8030:
                    if (result.contains("<Status>0</Status>")) {
                        voiceOn = !voiceOn;
                    }
                    setSwitchBackground(voiceButton, voiceOn);
                    return;
                // VIN reply, requested only for versions containing "1.0.50". It is used only on
                // status "0", and the VIN row, hidden by default, is revealed then.
                case 8053:
                    ParseResult vinResult = ResponseParser.parse(result);
                    // Dereferences the parse result and its status without a null check, so the
                    // parser must return an object with a status here.
                    if (vinResult.status.equals("0")) {
                        vin = vinResult.getValue();
                        curVinText.setText(vin);
                        vinLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onFailed(int what, Response response) {
            Logger2.error("onResponseListener Error:" + response.getException().getMessage());
            // A request that fails takes the dialog down; a failed save (10, then 1) still leaves.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (what == 10 || what == 1) {
                finish();
            }
        }

        @Override
        public void onFinish(int what) {
            Logger2.info("onFinish what:" + what);
        }
    };

    /**
     * readVersionExtra must run before bindViews, because bindViews decides row visibility from
     * appVersion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        readVersionExtra();
        bindViews();
        // Registered after bindViews so the callbacks find audioButton already bound.
        registerStatusCallback();
    }

    /**
     * Installs this screen's handler for status strings from HeartbeatClient. "12" and "13" redraw
     * the audio switch on and off without changing audioOn, and "14" hands control to
     * AppStatusTracker to return to the live view. Switch updates are posted with runOnUiThread,
     * so they run on the main thread whichever thread delivers the status.
     */
    private void registerStatusCallback() {
        HeartbeatClient.setStatusListener(new StatusListener() {

            @Override
            public void onStatus(String s) {
                Logger2.log(TAG, "status : " + s);
                if ("12".equals(s)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (audioButton != null) {
                                setSwitchBackground(audioButton, true);
                            }
                        }
                    });
                } else if ("13".equals(s)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (audioButton != null) {
                                setSwitchBackground(audioButton, false);
                            }
                        }
                    });
                } else if ("14".equals(s)) {
                    // Called directly on the delivering thread, unlike the two switch updates.
                    AppStatusTracker.getInstance().finishToLiveView();
                }
            }
        });
    }

    /**
     * Binds every view and click listener, sets the default row visibility, and restores the photo
     * and video count marks from preferences. Every clickable view shares this activity as its
     * listener, so onClick must handle each id.
     */
    private void bindViews() {
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText(getString(R.string.setting_title));
        findViewById(R.id.left_btn).setOnClickListener(this);
        // Rows hidden (GONE) here are revealed later by device replies.
        findViewById(R.id.layout_hdr).setVisibility(View.VISIBLE);
        this.otaLayout = (RelativeLayout) findViewById(R.id.layout_ota);
        this.delayShutdownLayout = (LinearLayout) findViewById(R.id.delay_shutdown_layout);
        this.delayShutdownLayout.setVisibility(View.GONE);
        this.volumeControlLayout = (LinearLayout) findViewById(R.id.volume_control_layout);
        this.volumeControlLayout.setVisibility(View.GONE);
        this.voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        this.voiceLayout.setVisibility(View.GONE);
        this.vinLayout = (LinearLayout) findViewById(R.id.vin_layout);
        this.vinLayout.setVisibility(View.GONE);
        this.gsensorLayout = (RelativeLayout) findViewById(R.id.gsensor_layout);
        this.connectionLayout = (LinearLayout) findViewById(R.id.connection_layout);
        this.connectionLayout.setVisibility(View.GONE);
        this.drivingLayout = (LinearLayout) findViewById(R.id.driving_layout);
        this.drivingLayout.setVisibility(View.GONE);
        this.audioPowerOffLayout = (RelativeLayout) findViewById(R.id.audio_power_off_layout);
        this.audioPowerOffLayout.setVisibility(View.GONE);
        // For versions starting with one of these four prefixes, the single g-sensor row is
        // swapped for the driving row; for any other version, including null, the driving row
        // stays hidden.
        if (this.appVersion != null && (this.appVersion.startsWith("1.0.31") || this.appVersion.startsWith("1.0.38") || this.appVersion.startsWith("1.0.51") || this.appVersion.startsWith("1.0.54"))) {
            this.gsensorLayout.setVisibility(View.GONE);
            this.drivingLayout.setVisibility(View.VISIBLE);
        }
        this.audioButton = (ImageButton) findViewById(R.id.audio_btn);
        this.gsensorButton = (ImageButton) findViewById(R.id.gsensor_btn);
        this.allocationSpaceButton = (ImageButton) findViewById(R.id.allocation_space_btn);
        this.hdrButton = (ImageButton) findViewById(R.id.hdr_btn);
        this.wifiButton = (ImageButton) findViewById(R.id.wifi_btn);
        this.resolutionButton = (ImageButton) findViewById(R.id.resolution_btn);
        this.formatButton = (ImageButton) findViewById(R.id.format_btn);
        this.resetButton = (ImageButton) findViewById(R.id.reset_btn);
        this.otaButton = (ImageButton) findViewById(R.id.ota_btn);
        this.deviceInfoButton = (ImageButton) findViewById(R.id.device_info_btn);
        this.aboutButton = (ImageButton) findViewById(R.id.about_btn);
        this.movieSectionButton = (ImageButton) findViewById(R.id.movie_section_btn);
        this.delayShutdownButton = (ImageButton) findViewById(R.id.delay_shutdown_btn);
        this.volumeControlButton = (ImageButton) findViewById(R.id.volume_control_btn);
        this.voiceButton = (ImageButton) findViewById(R.id.voice_btn);
        this.vinButton = (ImageButton) findViewById(R.id.vin_btn);
        this.connectionButton = (ImageButton) findViewById(R.id.connection_btn);
        this.audioPowerOffButton = (ImageButton) findViewById(R.id.audio_powerOff_btn);
        this.drivingGsensorButton = (ImageButton) findViewById(R.id.driving_gsensor_btn);
        this.parkingGsensorButton = (ImageButton) findViewById(R.id.parking_gsensor_btn);
        this.curGsensorText = (TextView) findViewById(R.id.cur_gsensor_tv);
        this.curSectionText = (TextView) findViewById(R.id.cur_section_tv);
        this.curResolutionText = (TextView) findViewById(R.id.cur_resolution_tv);
        this.curDelayShutdownText = (TextView) findViewById(R.id.cur_delay_shutdown);
        this.curVolumeControlText = (TextView) findViewById(R.id.cur_volume_control);
        this.curVinText = (TextView) findViewById(R.id.cur_vin);
        this.curDrivingGsensorText = (TextView) findViewById(R.id.cur_driving_gsensor_tv);
        this.curParkingGsensorText = (TextView) findViewById(R.id.cur_parking_gsensor_tv);
        this.audioButton.setOnClickListener(this);
        this.gsensorButton.setOnClickListener(this);
        this.allocationSpaceButton.setOnClickListener(this);
        this.hdrButton.setOnClickListener(this);
        this.wifiButton.setOnClickListener(this);
        this.resolutionButton.setOnClickListener(this);
        this.formatButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        this.otaButton.setOnClickListener(this);
        this.deviceInfoButton.setOnClickListener(this);
        this.aboutButton.setOnClickListener(this);
        this.movieSectionButton.setOnClickListener(this);
        this.delayShutdownButton.setOnClickListener(this);
        this.volumeControlButton.setOnClickListener(this);
        this.voiceButton.setOnClickListener(this);
        this.vinButton.setOnClickListener(this);
        this.connectionButton.setOnClickListener(this);
        this.audioPowerOffButton.setOnClickListener(this);
        this.drivingGsensorButton.setOnClickListener(this);
        this.parkingGsensorButton.setOnClickListener(this);
        LinearLayout layout_p10 = (LinearLayout) findViewById(R.id.layout_p10);
        LinearLayout layout_p20 = (LinearLayout) findViewById(R.id.layout_p20);
        LinearLayout layout_p30 = (LinearLayout) findViewById(R.id.layout_p30);
        LinearLayout layout_p40 = (LinearLayout) findViewById(R.id.layout_p40);
        LinearLayout layout_v5 = (LinearLayout) findViewById(R.id.layout_v5);
        LinearLayout layout_v10 = (LinearLayout) findViewById(R.id.layout_v10);
        LinearLayout layout_v15 = (LinearLayout) findViewById(R.id.layout_v15);
        LinearLayout layout_v20 = (LinearLayout) findViewById(R.id.layout_v20);
        layout_p10.setOnClickListener(this);
        layout_p20.setOnClickListener(this);
        layout_p30.setOnClickListener(this);
        layout_p40.setOnClickListener(this);
        layout_v5.setOnClickListener(this);
        layout_v10.setOnClickListener(this);
        layout_v15.setOnClickListener(this);
        layout_v20.setOnClickListener(this);
        this.videoIcon5 = (ImageView) findViewById(R.id.iv_v5);
        this.videoIcon10 = (ImageView) findViewById(R.id.iv_v10);
        this.videoIcon15 = (ImageView) findViewById(R.id.iv_v15);
        this.videoIcon20 = (ImageView) findViewById(R.id.iv_v20);
        this.photoIcon10 = (ImageView) findViewById(R.id.iv_p10);
        this.photoIcon20 = (ImageView) findViewById(R.id.iv_p20);
        this.photoIcon30 = (ImageView) findViewById(R.id.iv_p30);
        this.photoIcon40 = (ImageView) findViewById(R.id.iv_p40);
        // Defaults of 10 videos and 20 photos apply when nothing is stored; restoring goes through
        // the update methods, which write the value back.
        SharedPreferences sp = getSharedPreferences("edit_device", MODE_PRIVATE);
        updateVideoNumber(sp.getInt("video_number", 10));
        updatePhotoNumber(sp.getInt("photo_number", 20));
    }

    /**
     * Accepts only 10, 20, 30 or 40: it shows the mark beside the chosen option, hides the other
     * three and saves the value. Any other number leaves both the marks and the stored value
     * unchanged.
     */
    public final void updatePhotoNumber(int photoNumber) {
        if (photoNumber == 10 || photoNumber == 20 || photoNumber == 30 || photoNumber == 40) {
            this.photoIcon10.setVisibility(photoNumber == 10 ? View.VISIBLE : View.INVISIBLE);
            this.photoIcon20.setVisibility(photoNumber == 20 ? View.VISIBLE : View.INVISIBLE);
            this.photoIcon30.setVisibility(photoNumber == 30 ? View.VISIBLE : View.INVISIBLE);
            this.photoIcon40.setVisibility(photoNumber == 40 ? View.VISIBLE : View.INVISIBLE);
            SharedPreferences.Editor editor = getSharedPreferences("edit_device", MODE_PRIVATE).edit();
            editor.putInt("photo_number", photoNumber);
            // commit writes synchronously on the calling thread, so the value is stored before
            // this method returns.
            editor.commit();
        }
    }

    /**
     * target must be non-null; the switch image depends only on the passed flag, not on any field.
     */
    public final void setSwitchBackground(View target, boolean on) {
        target.setBackgroundResource(on ? R.mipmap.btn_switch_on : R.mipmap.btn_switch_off);
    }

    /**
     * Same rules as updatePhotoNumber, for the values 5, 10, 15 or 20 under the "video_number"
     * key.
     */
    public final void updateVideoNumber(int videoNumber) {
        if (videoNumber == 5 || videoNumber == 10 || videoNumber == 15 || videoNumber == 20) {
            this.videoIcon5.setVisibility(videoNumber == 5 ? View.VISIBLE : View.INVISIBLE);
            this.videoIcon10.setVisibility(videoNumber == 10 ? View.VISIBLE : View.INVISIBLE);
            this.videoIcon15.setVisibility(videoNumber == 15 ? View.VISIBLE : View.INVISIBLE);
            this.videoIcon20.setVisibility(videoNumber == 20 ? View.VISIBLE : View.INVISIBLE);
            SharedPreferences.Editor editor = getSharedPreferences("edit_device", MODE_PRIVATE).edit();
            editor.putInt("video_number", videoNumber);
            editor.commit();
        }
    }

    /**
     * Creates the loading dialog lazily and reuses it. The format and reset confirmations call
     * progressDialog.show() directly and rely on this having run in onResume. The dialog cannot be
     * cancelled, so only a reply handler or onFailed closes it.
     */
    public final void showProgressDialog(String message) {
        if (this.progressDialog == null) {
            this.progressDialog = new LoadingDialog(this);
        }
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestcode==" + requestCode + "--resultcode==" + resultCode);
        // Each picker returns the chosen position under curSize, and the VIN screen returns
        // curVin. Results for 1001, 1006 and 1011 are not read. onResume runs after this method,
        // and its reload rewrites these fields from the device's reply. A screen that ended
        // without a result returns no data.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1002:
                this.resolutionIndex = data.getExtras().getInt("curSize");
                return;
            case REQUEST_CODE_CYCLIC:
                this.cyclicIndex = data.getExtras().getInt("curSize");
                return;
            case REQUEST_CODE_DRIVING_GSENSOR:
                this.drivingIndex = data.getExtras().getInt("curSize");
                return;
            case 1007:
                this.delayIndex = data.getExtras().getInt("curSize");
                return;
            case REQUEST_CODE_VOLUME_CONTROL:
                this.volumeIndex = data.getExtras().getInt("curSize");
                return;
            case REQUEST_CODE_VIN:
                // The VIN reloaded on resume comes only from the 8053 request, which versions not
                // containing "1.0.50" never send, so for them this value stays as the VIN screen
                // returned it.
                this.vin = data.getExtras().getString("curVin");
                return;
            case REQUEST_CODE_PARKING_GSENSOR:
                this.parkingIndex = data.getExtras().getInt("curSize");
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn:
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                return;
            case R.id.allocation_space_btn:
                // Sends 1 to turn allocation on and 0 to turn it off, based on the current local
                // flag.
                CommandSender.sendSpaceAllocationCommand(8023, 8023, !this.allocationSpaceOn ? 1 : 0, this.responseListener);
                return;
            case R.id.audio_btn:
                CommandSender.sendSwitchCommand(2007, 2007, !this.audioOn, this.responseListener);
                return;
            case R.id.audio_powerOff_btn:
                CommandSender.sendSwitchCommand(3050, 3050, !this.audioPowerOffOn, this.responseListener);
                return;
            case R.id.connection_btn:
                startActivityForResult(new Intent(getApplicationContext(), ConnectHotSpotActivity.class), 1011);
                return;
            case R.id.delay_shutdown_btn:
                // The current value travels under a mode-specific key: curDelay here, curCyclic
                // and curVolume for those pickers, and curSize for resolution and both g-sensor
                // pickers.
                Intent intent2 = new Intent(getApplicationContext(), VideoSettingActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putStringArrayList("list", this.delayOptions);
                bundle2.putInt("curDelay", this.delayIndex);
                bundle2.putInt("mode", 1007);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, 1007);
                return;
            case R.id.device_info_btn:
                startActivity(new Intent(getApplicationContext(), DeviceInfoActivity.class));
                return;
            case R.id.driving_gsensor_btn:
                Intent intent3 = new Intent(getApplicationContext(), VideoSettingActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putStringArrayList("list", this.drivingGsensorOptions);
                bundle3.putInt("curSize", this.drivingIndex);
                bundle3.putInt("mode", REQUEST_CODE_DRIVING_GSENSOR);
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, REQUEST_CODE_DRIVING_GSENSOR);
                return;
            case R.id.format_btn:
                // The confirmation cannot be dismissed by back or an outside touch; only cancel or
                // OK closes it.
                ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.format_remove_data_confirm), getString(R.string.cancel), getString(R.string.ok));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        progressDialog.show();
                        // The third argument is false only when appVersion contains "1.0.50", and
                        // true for every other version (and for none).
                        CommandSender.sendFormatCommand(3010, 3010, !(appVersion != null && appVersion.contains("1.0.50")), responseListener);
                    }
                });
                dialog.show();
                return;
            case R.id.gsensor_btn:
                // Turning the g-sensor off goes through a confirmation dialog and sends 0 when
                // confirmed; turning it on skips the dialog and sends 3 directly.
                if (this.gsensorOn) {
                    ConfirmDialog gsensorDialog = new ConfirmDialog(this, null, getString(R.string.gsensor_not_triggered), getString(R.string.cancel), getString(R.string.ok));
                    gsensorDialog.setListener(new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // gsensorOn is read when OK is pressed, not when the dialog opened, so
                            // a status change in between changes the value sent.
                            CommandSender.sendGsensorCommand(2011, 2011, gsensorOn ? 0 : 3, responseListener);
                        }
                    });
                    gsensorDialog.show();
                    return;
                }
                // Reached only when gsensorOn is false, so the parameter here is 3.
                CommandSender.sendGsensorCommand(2011, 2011, !this.gsensorOn ? 3 : 0, this.responseListener);
                return;
            case R.id.hdr_btn:
                CommandSender.sendHdrCommand(2004, 2004, !this.hdrOn, this.responseListener);
                return;
            case R.id.left_btn:
                // The toolbar back button saves in the same way as the system back key.
                saveSettings();
                return;
            case R.id.movie_section_btn:
                Intent intent4 = new Intent(getApplicationContext(), VideoSettingActivity.class);
                Bundle bundle4 = new Bundle();
                Logger2.error("curVideoCyclic == " + this.cyclicIndex);
                Logger2.error("curVideoCycliclist == " + this.cyclicOptions.toString());
                bundle4.putInt("curCyclic", this.cyclicIndex);
                bundle4.putStringArrayList("list", this.cyclicOptions);
                bundle4.putInt("mode", REQUEST_CODE_CYCLIC);
                intent4.putExtras(bundle4);
                startActivityForResult(intent4, REQUEST_CODE_CYCLIC);
                return;
            case R.id.ota_btn:
                // Unlike the other screens, UpgradeActivity is started with this activity as
                // context and receives the version string; its result is not read.
                Intent upgradeIntent = new Intent(this, UpgradeActivity.class);
                upgradeIntent.putExtra("version", this.appVersion);
                startActivityForResult(upgradeIntent, 1006);
                return;
            case R.id.parking_gsensor_btn:
                Intent intent5 = new Intent(getApplicationContext(), VideoSettingActivity.class);
                Bundle bundle5 = new Bundle();
                bundle5.putStringArrayList("list", this.parkingGsensorOptions);
                bundle5.putInt("curSize", this.parkingIndex);
                bundle5.putInt("mode", REQUEST_CODE_PARKING_GSENSOR);
                intent5.putExtras(bundle5);
                startActivityForResult(intent5, REQUEST_CODE_PARKING_GSENSOR);
                return;
            case R.id.reset_btn:
                ConfirmDialog dialog2 = new ConfirmDialog(this, null, getString(R.string.restore_setting_confirm), getString(R.string.cancel), getString(R.string.ok));
                dialog2.setCancelable(false);
                dialog2.setCanceledOnTouchOutside(false);
                dialog2.setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // Reset sends three requests in a row: the 2015 request, 3011, then the
                        // 2015 confirm. The 3011 reply drives the reload and the final toast; the
                        // 2015 tags have no case and their replies are ignored.
                        CommandSender.sendResetRequest(2015, 2015, responseListener);
                        CommandSender.sendCommand(3011, 3011, responseListener);
                        CommandSender.sendResetConfirm(2015, 2015, responseListener);
                        // The dialog is shown after the requests are queued; the 3031 reply of the
                        // reload started by 3011 dismisses it.
                        progressDialog.show();
                    }
                });
                dialog2.show();
                return;
            case R.id.resolution_btn:
                Intent intent6 = new Intent(getApplicationContext(), VideoSettingActivity.class);
                Bundle bundle6 = new Bundle();
                bundle6.putStringArrayList("list", this.resolutionOptions);
                bundle6.putInt("curSize", this.resolutionIndex);
                bundle6.putInt("mode", 1002);
                intent6.putExtras(bundle6);
                startActivityForResult(intent6, 1002);
                return;
            case R.id.vin_btn:
                Intent intent7 = new Intent(getApplicationContext(), ModifyVinActivity.class);
                Bundle bundle7 = new Bundle();
                bundle7.putString("curVin", this.vin);
                intent7.putExtras(bundle7);
                startActivityForResult(intent7, REQUEST_CODE_VIN);
                return;
            case R.id.voice_btn:
                CommandSender.sendSwitchCommand(8030, 8030, !this.voiceOn, this.responseListener);
                return;
            case R.id.volume_control_btn:
                Intent intent8 = new Intent(getApplicationContext(), VideoSettingActivity.class);
                Bundle bundle8 = new Bundle();
                bundle8.putStringArrayList("list", this.volumeOptions);
                bundle8.putInt("curVolume", this.volumeIndex);
                bundle8.putInt("mode", REQUEST_CODE_VOLUME_CONTROL);
                intent8.putExtras(bundle8);
                startActivityForResult(intent8, REQUEST_CODE_VOLUME_CONTROL);
                return;
            case R.id.wifi_btn:
                Intent intent9 = new Intent(getApplicationContext(), ModifyPasswordActivity.class);
                Bundle bundle9 = new Bundle();
                bundle9.putString("curPassword", this.wifiPassword);
                bundle9.putString("curSSID", this.wifiSsid);
                intent9.putExtras(bundle9);
                startActivityForResult(intent9, 1001);
                return;
            default:
                // Photo and video count rows are matched here. Each click stores the new count and
                // moves the mark at once, without any device request.
                int id = v.getId();
                if (id != R.id.layout_p10) {
                    switch (id) {
                        case R.id.layout_p20:
                            updatePhotoNumber(20);
                            return;
                        case R.id.layout_p30:
                            updatePhotoNumber(30);
                            return;
                        case R.id.layout_p40:
                            updatePhotoNumber(40);
                            return;
                        default:
                            switch (id) {
                                case R.id.layout_v10:
                                    updateVideoNumber(10);
                                    return;
                                case R.id.layout_v15:
                                    updateVideoNumber(15);
                                    return;
                                case R.id.layout_v20:
                                    updateVideoNumber(20);
                                    return;
                                case R.id.layout_v5:
                                    Logger2.error("click v5");
                                    updateVideoNumber(5);
                                    return;
                                default:
                                    return;
                            }
                    }
                } else {
                    updatePhotoNumber(10);
                    return;
                }
        }
    }

    @Override
    public void onBackPressed() {
        saveSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog(getString(R.string.processing));
        CommandSender.sendCommand(3016, 3016, this.responseListener);
    }

    /**
     * Starts the two-step save and close. The dialog is reused with a "saving" message if it
     * exists; if it was never created, the request is still sent but no dialog appears.
     */
    public final void saveSettings() {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(getString(R.string.saving));
            this.progressDialog.show();
        }
        // Tagged 10 while sending command 3021, so the reply is handled in case 10, which chains
        // the tag 1 step instead of a plain 3021 reply.
        CommandSender.sendCommand(10, 3021, this.responseListener);
    }

    /**
     * Leaves appVersion null when the launching intent has no "version" extra.
     */
    public final void readVersionExtra() {
        this.appVersion = getIntent().getStringExtra("version");
    }

    /**
     * Loads the full settings set from the device behind the loading dialog. It marks the CCKit
     * session as connected, then sends the Wi‑Fi, optional VIN, status, resolution and capability
     * requests. The later handlers depend on earlier ones: 3030 reads currentResolutionId from
     * 3014, and 3031 reads the indices from 3014.
     */
    public final void initDevice() {
        Logger2.debug("initDevice!!");
        showProgressDialog(getString(R.string.processing));
        CCKit.getInstance().setConnected(true);
        // Shares the version check used by the format command: only versions containing "1.0.50"
        // also request the VIN.
        CommandSender.sendCommand(3029, 3029, this.responseListener);
        if (this.appVersion != null && this.appVersion.contains("1.0.50")) {
            CommandSender.sendCommand(8053, 8053, this.responseListener);
        }
        // The status list must come before 3030 and 3031, because their handlers read the id and
        // indices it stores.
        CommandSender.sendCommand(3014, 3014, this.responseListener);
        CommandSender.sendCommand(3030, 3030, this.responseListener);
        // The "all" argument asks for every capability list in one reply, so a single handler
        // rebuilds all five option lists.
        CommandSender.sendCommandWithString(3031, 3031, "all", this.responseListener);
    }
}
