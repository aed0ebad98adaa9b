/*
 * Passes each message it receives on to its MessageTarget's onMessage.
 */
package app.rating.handler;

import android.os.Message;

public class MessageForwarder implements MessageHandler {
    public final MessageTarget target;

    public MessageForwarder(MessageTarget messageTarget) {
        this.target = messageTarget;
    }

    @Override
    public void handleMessage(Message message) {
        this.target.onMessage(message);
    }
}
