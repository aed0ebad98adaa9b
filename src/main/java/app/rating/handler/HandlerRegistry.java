/*
 * Process-wide registry that maps each MessageHandler to the WeakHandler delivering its messages
 * on a given Looper, so senders can find a handler by listener.
 */
package app.rating.handler;

import android.os.Looper;

import java.util.Hashtable;

public class HandlerRegistry {
    public static volatile HandlerRegistry instance;
    public Hashtable<String, WeakHandler> handlers;

    /**
     * Double-checked locking; the volatile field ensures other threads see the fully built
     * instance.
     */
    public static HandlerRegistry getInstance() {
        if (instance == null) {
            synchronized (HandlerRegistry.class) {
                if (instance == null) {
                    instance = new HandlerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Calls with a null looper or handler are ignored. The map is created on first use, and the
     * key is the handler's hashCode as a string, so a second registration with the same hash
     * replaces the earlier entry.
     */
    public void register(Looper looper, MessageHandler messageHandler) {
        if (!(looper == null || messageHandler == null)) {
            WeakHandler handler = new WeakHandler(looper, messageHandler);
            if (this.handlers == null) {
                this.handlers = new Hashtable<>();
            }
            this.handlers.put("" + messageHandler.hashCode(), handler);
        }
    }

    /**
     * Returns null for a null handler, before any registration, or when no entry matches the
     * hashCode.
     */
    public WeakHandler lookup(MessageHandler messageHandler) {
        Hashtable<String, WeakHandler> hashtable;
        if (messageHandler == null || (hashtable = this.handlers) == null) {
            return null;
        }
        return hashtable.get("" + messageHandler.hashCode());
    }
}
