/*
 * Callback that receives messages delivered by WeakHandler.
 */
package app.rating.handler;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message message);
}
