/*
 * Process-wide singleton holding the HTTP request queue, an optional download queue and the camera
 * connection flags. init sets up logging and stored configuration, then touches the singleton,
 * which builds a single-worker NoHttp queue in its constructor. Callers create requests with the
 * factory methods and submit them with addRequest. handleConnectionAbort clears the connected
 * flag, sends a cmd 3016 probe, and after one second shows the lost-connection dialog and calls
 * the DisconnectCallback unless the probe's success has set the flag back. The native library is
 * loaded when the class initializes, so register is bound before any instance exists.
 */
package com.garvevel.cckit;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import app.device.media.LocalMediaStore;

import app.util.Logger2;
import app.util.StorageUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import app.status.AppStatusTracker;
import app.status.ResponseListenerAdapter;

/**
 * 1. 各种request的创建和cancel
 * 2. 连接状态标识管理
 */
public class CCKit {

    /**
     * The camera's address: http://192.168.1.254 on its Wi-Fi, or what the system property
     * dvr.camera names (the camera stand-in on this machine). Its heartbeat socket listens on
     * port 3333, or on dvr.heartbeat.port.
     */
    public static final String HOST = System.getProperty("dvr.camera", "http://192.168.1.254");
    /**
     * Integer.getInteger parses the property as a decimal number and falls back to 3333 when the
     * property is absent or not numeric.
     */
    public static final int HEARTBEAT_PORT = Integer.getInteger("dvr.heartbeat.port", 3333);

    public final String tag = "Cruise";
    public RequestQueue requestQueue;
    public DownloadQueue downloadQueue;
    public DisconnectCallback disconnectCallback;
    /**
     * When true, ConnectionChangeReceiver ignores every broadcast. Nothing in this class sets it.
     */
    public boolean blocked = false;
    public boolean enabled = false;
    public int maxRetries = 1;

    static {
        // A missing native library fails class initialization, so the first getInstance call
        // throws instead of returning.
        System.loadLibrary("cruise");
    }

    /**
     * This is written by setConnected, disconnect, handleConnectionAbort and the probe's success
     * callback. The timer callback reads it one second after an abort.
     */
    public boolean connected = false;

    public native void register(int code);

    public boolean isBlocked() {
        return this.blocked;
    }

    public static CCKit getInstance() {
        return CCKit.SingletonHolder.get();
    }

    /**
     * The instance is built when this holder class initializes on the first get call, and JVM
     * class initialization makes that happen once.
     */
    public static abstract class SingletonHolder {
        public static final CCKit instance = new CCKit();

        public static CCKit get() {
            return instance;
        }
    }

    public Handler handler = null;

    public ConnectivityManager.NetworkCallback networkCallback = null;

    public static void initApplication(Application application) {
        AppStatusTracker.initialize(application);
    }

    /**
     * 初始化NoHttp日志及本地配置
     */
    public static void init(Context context, String appId, String appKey, String appSecret, String token, String lg, String lc) {
        Logger.setDebug(false);// 关闭NoHttp调试模式。
        Logger.setTag("###HttpQueue###");// 设置NoHttp打印Log的TAG。

        Logger2.setDebug(false);
        Logger2.info("###CCKit init###");

        StorageUtils.init(context);
        StorageUtils.saveConfig(context, appId, appKey, appSecret, token, lg, lc);

        if (context instanceof Application) {
            initApplication((Application) context);
        }
        getInstance().getConfig().refreshAll();
    }

    public CCKit() {
        // Building the queue here lets addRequest work right after getInstance, until release
        // clears it.
        initRequestQueue();
    }

    public void addRequest(int what, Request<?> request, OnResponseListener listener) {
        requestQueue.add(what, request, listener);
    }

    public void disconnect() {
        if (connected) {
            connected = false;
        }
        // The tracker is told even when the flag was already false.
        AppStatusTracker.getInstance().disconnect();
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }

    public void cancelBySign(Object obj) {
        requestQueue.cancelBySign(obj);
    }

    /**
     * 标记为断开连接，1秒后仍未恢复连接则通知断开；
     * 同时发送3016请求，成功则重新标记为已连接
     */
    public void handleConnectionAbort() {
        Logger2.debug("connectionAbort---->" + connected);
        // This acts only on the change from connected to disconnected, so further aborts before
        // the probe succeeds start no extra timer or probe.
        if (connected) {
            connected = false;
            // Example: if the probe succeeds at 400 ms, the timer finds connected true at 1 s and
            // does nothing. If it fails, or answers after 1.5 s, the dialog and callback fire
            // first.
            Observable.timer(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (!connected) {
                        AppStatusTracker.getInstance().showConnectionLostDialog();
                        notifyDisconnect();
                    }
                }
            });

            Request<String> request = CCKit.getInstance().createGetRequest(CCKit.HOST + "/?");
            request.add("custom", "1").add("cmd", 3016);
            // The response must come from the network, so a cached reply cannot mark the camera as
            // reachable.
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            // The probe's what code is 3016. The empty onFailed leaves connected false, so the
            // pending timer reports the loss.
            addRequest(3016, request, new ResponseListenerAdapter() {
                @Override
                public void onSucceed(int what, Response response) {
                    connected = true;
                }

                @Override
                public void onFailed(int what, Response response) {
                }
            });
        }
    }

    public Request<Bitmap> createImageRequest(String url) {
        return NoHttp.createImageRequest(url, RequestMethod.GET);
    }

    public Request<String> createGetRequest(String url) {
        return NoHttp.createStringRequest(url, RequestMethod.GET);
    }

    public Request<String> createRequest(String url, RequestMethod method) {
        return NoHttp.createStringRequest(url, method);
    }

    /**
     * After this, requestQueue is null and addRequest needs ensureRequestQueue first. Unlike
     * releaseDownloadQueue, this keeps the download queue reference.
     */
    public void release() {
        requestQueue.cancelAll();
        requestQueue.stop();
        requestQueue = null;

        if (downloadQueue != null) {
            downloadQueue.cancelAll();
            downloadQueue.stop();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public LocalMediaStore getConfig() {
        return LocalMediaStore.getInstance();
    }

    public void initRequestQueue() {
        Logger2.print("Cruise", "newRequestQueue start");
        // 创建请求队列，参数：并发线程数。
        requestQueue = NoHttp.newRequestQueue(1);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setDisconnectCallback(DisconnectCallback callback) {
        this.disconnectCallback = callback;
    }

    public interface DisconnectCallback {
        void onDisconnect();
    }

    public void notifyDisconnect() {
        // With no callback registered, a disconnect is shown only through the tracker's dialog.
        if (disconnectCallback != null) {
            disconnectCallback.onDisconnect();
        }
    }

    public void ensureRequestQueue() {
        if (requestQueue == null) initRequestQueue();
    }

    public void uploadInfo(String errCode, String sn, String mac) {
        // Pending requests are dropped before the upload. The null test skips that after release.
        if (requestQueue != null)
            requestQueue.cancelAll();
        AppStatusTracker.getInstance().uploadInfo(errCode, sn, mac);
    }

    public void setConnected(boolean isConnected) {
        Logger2.verbose("setConnect:" + isConnected);
        connected = isConnected;
    }

    public void releaseDownloadQueue() {
        if (downloadQueue != null) {
            downloadQueue.cancelAll();
            downloadQueue.stop();
            downloadQueue = null;
        }
    }
}
