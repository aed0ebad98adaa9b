package photo.compress.video.compressor.videocompress.imagecompress.base;

import app.rating.handler.Dispatchable;
import app.rating.handler.HandlerRegistry;
import app.rating.handler.MessageHandler;
import app.rating.handler.MessageTarget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import butterknife.ButterKnife;

/**
 * Adds a second message target next to the UI receiver; messages reach workerHandler through
 * workerMessageCallback.
 */
public class BaseThreadHandlerActivity extends BaseUIHandlerActivity implements Dispatchable {

    static {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }

        };
    }

    public MessageHandler workerMessageCallback = new MessageHandler() {

        @Override
        public void handleMessage(Message msg) {
            dispatchWorkerMessage(msg);
        }
    };

    public MessageTarget workerHandler;

    /**
     * workerHandler is assigned in onCreate. This method and sendWhat throw NullPointerException
     * if called earlier.
     */
    public void dispatchWorkerMessage(Message msg) {
        this.workerHandler.onMessage(msg);
    }

    public void sendWhat(int what) {
        this.workerHandler.dispatch(what);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.workerHandler = new MessageTarget(
                workerMessageCallback, true);
    }

    /**
     * The worker handler is unregistered like the UI one, and its HandlerThread quits.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterHandler(this.workerHandler.handler);
    }

    @Override
    public void setContentView(int layoutResID) {
        // super is bypassed; ButterKnife binds only after the layout is set, so the bound views
        // already exist.
        getDelegate().setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    /**
     * The runnable is dropped silently when no handler is registered for the target.
     */
    public void postWorkerRunnable(Runnable runnable) {
        if (this.workerHandler.handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.workerHandler.handler);
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }

}
