/*
 * Turns any received message into a call to its MainThreadReceiver's onEvent, dropping the message
 * contents.
 */
package app.rating.handler;

import android.os.Message;

public class ReceiverForwarder implements MessageHandler {
    public final MainThreadReceiver receiver;

    public ReceiverForwarder(MainThreadReceiver mainThreadReceiver) {
        this.receiver = mainThreadReceiver;
    }

    @Override
    public void handleMessage(Message message) {
        this.receiver.onEvent();
    }
}
