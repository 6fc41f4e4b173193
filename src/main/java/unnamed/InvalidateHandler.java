/*
 * Delivers messages on the main thread to a FrameDrawable that it holds only weakly: what value -1
 * triggers a redraw, and any other value goes to each of the drawable's listeners.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class InvalidateHandler extends Handler {
    /**
     * Weak so pending messages do not keep the drawable alive; once it is collected, messages are
     * dropped.
     */
    public final WeakReference<FrameDrawable> ownerRef;

    public InvalidateHandler(FrameDrawable owner) {
        super(Looper.getMainLooper());
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        FrameDrawable owner = this.ownerRef.get();
        if(owner == null) {
            return;
        } else if(msg.what == -1) {
            // -1 requests a redraw; any other value is passed on to the listeners
            owner.invalidateSelf();
        } else {
            for (FrameListener listener : owner.listeners) {
                listener.onEvent(msg.what);
            }

        }
    }
}
