/*
 * Shows one list of device options, picked by the launching intent's "mode" extra, and sends the
 * row the user taps to the camera through CommandSender. onCreate maps the mode to settingType and
 * reads the list and current position, initViews builds the adapter, selectListener sends the
 * request, and responseListener routes each reply by its what tag to a toast or to the next
 * request. The resolution list hides "VGA" entries, so devicePosition translates shown rows back
 * to the camera's positions. Leaving through the back button or the back key returns that position
 * as "curSize", with the mode code as the result code.
 */
package com.garvevel.dvr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import listener.ItemClickListener;
import adapter.SizeListAdapter;

import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import app.util.Logger2;
import app.util.CommandSender;

import java.util.ArrayList;

import dialog.LoadingDialog;

public class VideoSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag of the last request in the resolution chain; its reply is the one that reports success.
     */
    public final int resultWhat = 11;
    /**
     * The what tag of the first resolution request; onItemClick sets it to the tapped row, so that
     * reply is matched by the row number.
     */
    public int pendingRequest = 10;
    public TextView titleView;
    public ImageButton backButton = null;
    public ListView listView;
    /**
     * Rows shown in the list; raw-typed, holding the strings from the "list" extra.
     */
    public ArrayList sizeList = new ArrayList<>();
    // The camera's resolution list, "VGA" included: 2002 and "curSize" carry its positions.
    public ArrayList deviceList;
    public SizeListAdapter sizeAdapter;
    /**
     * The shown row currently selected; refreshed from the adapter after each reply and converted
     * with devicePosition when the result is returned.
     */
    public int selectedIndex;

    public LoadingDialog loadingDialog;
    /**
     * Stays 0 when "mode" is none of the six codes: the list stays empty, the title blank, and
     * taps show the dialog but send no request.
     */
    public int settingType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_rec_size);
        // The intent must carry extras; each mode code maps to one settingType, and onClick and
        // onBackPressed send the same code back as the result code.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle.getInt("mode") == 1002) {
            settingType = 1;
        } else if (bundle.getInt("mode") == 1003) {
            settingType = 2;
        } else if (bundle.getInt("mode") == 1007) {
            settingType = 3;
        } else if (bundle.getInt("mode") == 1008) {
            settingType = 4;
        } else if (bundle.getInt("mode") == 1005) {
            settingType = 5;
        } else if (bundle.getInt("mode") == 1010) {
            settingType = 6;
        }

        if (settingType == 1) {
            deviceList = bundle.getStringArrayList("list");
            // A copy, so removing "VGA" leaves deviceList with the camera's full ordering.
            sizeList = new ArrayList<>(deviceList);
            // Iterate over a snapshot so removing entries does not disturb the loop
            for (Object entry : sizeList.toArray()) {
                if (entry.equals("VGA")) {
                    sizeList.remove("VGA");
                }
            }

            // Maps the camera's index to a shown row: with deviceList [A, VGA, B] and curSize 2,
            // sizeList is [A, B] and the row is indexOf("B") = 1. An out-of-range curSize is kept
            // unchanged, and a curSize pointing at "VGA" gives -1.
            selectedIndex = bundle.getInt("curSize") < deviceList.size() ? sizeList.indexOf(deviceList.get(bundle.getInt("curSize"))) : bundle.getInt("curSize");
        } else if (settingType == 2) {
            // The other modes show the list unchanged, so rows and camera positions match.
            selectedIndex = bundle.getInt("curCyclic");
            sizeList = bundle.getStringArrayList("list");
        } else if (settingType == 3) {
            selectedIndex = bundle.getInt("curDelay");
            sizeList = bundle.getStringArrayList("list");
        } else if (settingType == 4) {
            selectedIndex = bundle.getInt("curVolume");
            sizeList = bundle.getStringArrayList("list");
        } else if (settingType == 5) {
            selectedIndex = bundle.getInt("curSize");
            sizeList = bundle.getStringArrayList("list");
        } else if (settingType == 6) {
            selectedIndex = bundle.getInt("curSize");
            sizeList = bundle.getStringArrayList("list");
        }

        initViews();
    }

    /**
     * Must run after onCreate has filled sizeList and selectedIndex, because the adapter receives
     * both along with selectListener.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        String title = "";
        switch (settingType) {
            case 1:
                title = getString(R.string.video_resolution);
                break;
            case 2:
                title = getString(R.string.video_segmentation);
                break;
            case 3:
                title = getString(R.string.delay_shutdown);
                break;
            case 4:
                title = getString(R.string.volume_control);
                break;
            case 5:
                title = getString(R.string.txt_driving_gsensor);
                break;
            case 6:
                title = getString(R.string.txt_parking_collision);
                break;
        }
        // A settingType of 0 matches no case and leaves the title empty.
        titleView.setText(title);
        backButton = (ImageButton) findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.video_size_listview);

        sizeAdapter = new SizeListAdapter(this, sizeList, this.selectedIndex, selectListener);
        listView.setAdapter(sizeAdapter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn: {
                Intent data = new Intent();
                // Every mode returns "curSize"; only resolution rows are translated, and other
                // modes pass the row as it is.
                data.putExtra("curSize", devicePosition(selectedIndex));
                if (settingType == 1) {
                    this.setResult(1002, data);
                } else if (settingType == 2) {
                    this.setResult(1003, data);
                } else if (settingType == 3) {
                    this.setResult(1007, data);
                } else if (settingType == 4) {
                    this.setResult(1008, data);
                } else if (settingType == 5) {
                    this.setResult(1005, data);
                } else if (settingType == 6) {
                    this.setResult(1010, data);
                }
                finish();
            }
            break;
        }
    }

    public ItemClickListener selectListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A new loading dialog is shown on each tap and is dismissed by responseListener.
            // Resolution starts the three-request chain tagged by the row; the other modes send
            // the row as a parameter tagged with the command code itself, which is how onSucceed
            // tells them apart.
            loadingDialog = new LoadingDialog(VideoSettingActivity.this);
            loadingDialog.setMessage(getString(R.string.processing));
            loadingDialog.show();
            if (settingType == 1) {
                pendingRequest = position;
                CommandSender.sendCommand(pendingRequest, 2015, responseListener);
            } else if (settingType == 2) {
                Logger2.info("videosizelist == " + sizeList.toString() + "--cupos==" + position);
                // This mode sends the row plus one, so row 0 sends 1.
                CommandSender.sendCommandWithPar(2003, 2003, position+1, responseListener);
            } else if (settingType == 3) {
                CommandSender.sendCommandWithPar(8026, 8026, position, responseListener);
            } else if (settingType == 4) {
                CommandSender.sendCommandWithPar(8027, 8027, position, responseListener);
            } else if (settingType == 5) {
                CommandSender.sendCommandWithPar(2011, 2011, position, responseListener);
            } else if (settingType == 6) {
                CommandSender.sendCommandWithPar(8005, 8005, position, responseListener);
            }
        }
    };


    public final OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public void onStart(int what) {
            Logger2.debug("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response response) {
            // The reply body is treated as text; success is recognised only by the substring
            // <Status>0</Status>.
            String result = (String) response.get();//响应结果
            Logger2.debug("result == " + result);
            // A resolution change takes three requests. This first reply, if zero, sends 2002 with
            // the camera's position of the selected row. A zero reply to 2002 sends a 2015 request tagged resultWhat,
            // and that reply closes the dialog.
            if (what == pendingRequest) {
                if (result.contains("<Status>0</Status>")) {
                    // The value sent must index the full list: with deviceList [A, VGA, B], shown
                    // row 1 sends 2.
                    CommandSender.sendCommandWithValue(2002, 2002, devicePosition(sizeAdapter
                            .getSelectedPosition()), responseListener);
                }else{
                    // Skips dismissing while the activity is finishing or when no dialog is
                    // showing.
                    if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                }
                // selectedIndex follows the adapter's selection whatever the status was.
                selectedIndex = sizeAdapter.getSelectedPosition();
            } else if (what == resultWhat) {
                if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                selectedIndex = sizeAdapter.getSelectedPosition();
            } else if (what == 2002) {
                if (result.contains("<Status>0</Status>")) {
                    CommandSender.requestCommand(resultWhat, 2015, responseListener);
                }else{
                    if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                }
                selectedIndex = sizeAdapter.getSelectedPosition();
            } else if (what == 2003 || what == 2011 || what == 8026 || what == 8027 || what == 8005) {
                // There is no null check here because these tags come only from onItemClick, which
                // creates the dialog before sending.
                loadingDialog.dismiss();
                if (result.contains("<Status>0</Status>")) {
                    Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                }
                selectedIndex = sizeAdapter.getSelectedPosition();
            }

        }

        @Override
        public void onFailed(int what, Response response) {
            // The failure's exception message is logged before the dialog and toast are handled.
            Logger2.info("onResponseListener Error:"+response.getException().getMessage());
            // No dialog when the failed request is onDestroy's 3021 and nothing was tapped.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish(int what) {
            Logger2.debug("onFinish what:"+what);
        }
    };



    /**
     * The camera's position of a row shown; only the resolution list differs, by its "VGA" rows.
     */
    public int devicePosition(int position) {
        // A negative position is returned unchanged, so the -1 from a hidden "VGA" never reaches
        // sizeList.get. Example: with sizeList [A, B] and deviceList [A, VGA, B], position 1 gives
        // 2.
        return settingType == 1 && position >= 0 ? deviceList.indexOf(sizeList.get(position)) : position;
    }

    @Override
    public void onDestroy() {
        // Sent on every destruction with the shared listener, so a failed send still raises the
        // setting_fail toast.
        CommandSender.sendCommand(3021, 3021, responseListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as the toolbar back button; finish() runs before
        // super.onBackPressed(), which would also finish the activity.
        Intent data = new Intent();
        data.putExtra("curSize", devicePosition(selectedIndex));
        if (settingType == 1) {
            this.setResult(1002, data);
        } else if (settingType == 2) {
            this.setResult(1003, data);
        } else if (settingType == 3) {
            this.setResult(1007, data);
        } else if (settingType == 4) {
            this.setResult(1008, data);
        } else if (settingType == 5) {
            this.setResult(1005, data);
        } else if (settingType == 6) {
            this.setResult(1010, data);
        }
        finish();
        super.onBackPressed();
    }
}
