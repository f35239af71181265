/*
 * Shows the connected device's firmware version and its free and total storage. onCreate fills the
 * three text views with a processing placeholder and sends three numbered commands through
 * CommandSender. The shared responseListener receives each reply and switches on the same numbers.
 * When a reply carries a zero Status tag, it parses the value, stores it in the matching string
 * field and shows it, passing the two sizes through formatSize first.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import app.device.media.ParseResult;

import app.util.Logger2;
import app.util.CommandSender;
import app.util.ResponseParser;

import java.text.DecimalFormat;
import java.util.Locale;

public class DeviceInfoActivity extends BaseActivity {
    public TextView toolbarTitle;
    public ImageButton leftButton;
    public TextView firmwareVersionView = null;
    public TextView spaceView = null;
    public TextView totalSpaceView = null;
    /**
     * These hold the last parsed values and stay empty until a matching reply with a zero Status
     * arrives.
     */
    public String firmwareVersion = "";
    public String freeSpace = "";
    public String totalSpace = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.device_information));
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        firmwareVersionView = (TextView) findViewById(R.id.fw_version_tv);
        spaceView = (TextView) findViewById(R.id.space_tv);
        totalSpaceView = (TextView) findViewById(R.id.total_space_tv);
        // A placeholder stays on screen for any field whose reply fails or lacks a zero Status,
        // because only successful replies overwrite it.
        firmwareVersionView.setText(getString(R.string.processing));
        spaceView.setText(getString(R.string.processing));
        totalSpaceView.setText(getString(R.string.processing));

        // The listener is already set here because field initializers run before onCreate; its
        // switch matches these same numbers to decide which field a reply fills.
        CommandSender.request(3012, 3012, responseListener);
        CommandSender.request(3017, 3017, responseListener);
        CommandSender.request(8012, 8012, responseListener);
    }

    public OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
            Logger2.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();// 响应码。
            // This string is used only in the log line below, pairing the response code with the
            // network time in milliseconds.
            String headResult = String.format(Locale.getDefault(),"{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            String result = response.get();

            Logger2.info("EditDevice onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);

            switch (what) {
                case 3012:

                    // A plain substring test gates parsing; a reply without a zero Status is
                    // logged but leaves the view unchanged.
                    if (result.contains("<Status>0</Status>")) {
                        ParseResult parseResult = ResponseParser.parse(result);
                        firmwareVersion = parseResult.getValue();

                        firmwareVersionView.setText(firmwareVersion);
                        // Returning here skips the break but has the same effect, since nothing
                        // follows the switch.
                        return;
                    }

                break;
                case 3017:

                    if (result.contains("<Status>0</Status>")) {
                        ParseResult parseResult = ResponseParser.parse(result);
                        freeSpace = parseResult.value;
                        // The size arrives as a numeric string; formatSize throws
                        // NumberFormatException if it is not a number.
                        spaceView.setText(formatSize(freeSpace));
                    }

                    break;
                case 8012: // Get the total space of the SD card

                    if (result.contains("<Status>0</Status>")) {
                        ParseResult parseResult = ResponseParser.parse(result);
                        totalSpace = parseResult.value;
                        totalSpaceView.setText(formatSize(totalSpace));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Exception exception = response.getException();
            Logger2.error("onResponseListener Error:" + exception.getMessage());
        }

        @Override
        public void onFinish(int what) {
            Logger2.info("onFinish what:" + what);
        }
    };


    /**
     * Divides by 1024 up to three times and picks the largest unit whose value is at least 1,
     * stopping at GB. For example, "1572864" gives 1536 KB, 1.5 MB and about 0.0015 GB, so the GB
     * test fails, the MB test passes and it returns "1.5 MB". Values under 1024 still come out in
     * KB, so "512" gives "0.5 KB".
     */
    public final String formatSize(String value) {
        Double spaceTmp = Double.parseDouble(value) / 1024;
        Double spaceTmp2 = spaceTmp / 1024;
        Double spaceTmp3 = spaceTmp2 / 1024;
        if (spaceTmp3 < 1) {
            if (spaceTmp2 < 1) {
                // up to two decimal places
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(spaceTmp) + " KB";
            } else {
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(spaceTmp2) + " MB";
            }
        } else {
            // The pattern drops trailing zeros, so 2.0 prints as "2", and it uses the default
            // locale's decimal separator.
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(spaceTmp3) + " GB";
        }

    }
}
