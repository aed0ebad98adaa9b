/*
 * Receives events on the main thread: registers a handler on the main Looper whose messages end in
 * onEvent, which does nothing here.
 */
package app.rating.handler;

import android.os.Looper;

public class MainThreadReceiver implements Notifiable {
    public MessageHandler handler;

    /**
     * With no handler given, a ReceiverForwarder is created and registered. A given handler
     * already in the registry is not registered again, and handler then stays null.
     */
    public MainThreadReceiver(MessageHandler messageHandler, boolean createHandler) {
        if (createHandler) {
            if (messageHandler == null) {
                this.handler = new ReceiverForwarder(this);
                HandlerRegistry.getInstance().register(Looper.getMainLooper(), this.handler);
            } else if (HandlerRegistry.getInstance().lookup(messageHandler) == null) {
                this.handler = messageHandler;
                HandlerRegistry.getInstance().register(Looper.getMainLooper(), this.handler);
            }
        }
    }

    public void onEvent() {
    }
}
