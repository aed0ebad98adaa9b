/*
 * An Android Handler bound to a given Looper that passes each message to a MessageHandler held
 * only through a SoftReference.
 */
package app.rating.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

public class WeakHandler extends Handler {
    /**
     * The listener can be cleared under memory pressure, after which messages are silently
     * dropped.
     */
    public SoftReference<MessageHandler> listenerRef;

    public WeakHandler(Looper looper, MessageHandler messageHandler) {
        super(looper);
        this.listenerRef = new SoftReference<>(messageHandler);
    }

    @Override
    public void handleMessage(Message message) {
        // The base Handler method does nothing; delivery happens only through the listener below.
        super.handleMessage(message);
        if (this.listenerRef != null) {
            MessageHandler messageHandler = this.listenerRef.get();
            if (messageHandler != null) {
                messageHandler.handleMessage(message);
            }
        }
    }
}
