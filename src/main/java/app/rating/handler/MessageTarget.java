package app.rating.handler;

import android.os.HandlerThread;
import android.os.Message;

public class MessageTarget implements Dispatchable {
    public MessageHandler handler;

    /**
     * With createHandler false, no handler is set and dispatch does nothing. A null handler gets a
     * new HandlerThread. A given handler that is already registered is not re-registered, which
     * leaves handler null.
     */
    public MessageTarget(MessageHandler messageHandler, boolean createHandler) {
        if (createHandler) {
            if (messageHandler == null) {
                HandlerThread handlerThread = new HandlerThread(getClass().getName());
                handlerThread.start();
                this.handler = new MessageForwarder(this);
                HandlerRegistry.getInstance().register(handlerThread.getLooper(), this.handler);
            } else if (HandlerRegistry.getInstance().lookup(messageHandler) == null) {
                HandlerThread handlerThread = new HandlerThread(getClass().getName());
                handlerThread.start();
                this.handler = messageHandler;
                HandlerRegistry.getInstance().register(handlerThread.getLooper(), this.handler);
            }
        }
    }

    /**
     * Sends only the what code. It is dropped without error when no handler is registered.
     */
    public void dispatch(int what) {
        WeakHandler weakHandler;
        MessageHandler messageHandler = this.handler;
        if (messageHandler != null && (weakHandler = HandlerRegistry.getInstance().lookup(messageHandler)) != null) {
            weakHandler.obtainMessage(what).sendToTarget();
        }
    }

    public void onMessage(Message message) {
    }
}
