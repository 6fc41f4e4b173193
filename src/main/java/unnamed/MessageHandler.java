/*
 * Handler bound to the calling thread's Looper or to a given one; dispatchMessage is final and
 * only defers to standard dispatch.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {

    public MessageHandler() {
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }

    public MessageHandler(Looper looper) {
        super(looper);
    }

}
