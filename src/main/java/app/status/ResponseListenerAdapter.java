/*
 * Empty onStart and onFinish, so subclass listeners implement only onSucceed and onFailed.
 */
package app.status;

import com.yanzhenjie.nohttp.rest.OnResponseListener;

public abstract class ResponseListenerAdapter implements OnResponseListener {
    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
