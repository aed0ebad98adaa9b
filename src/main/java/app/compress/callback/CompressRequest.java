/*
 * Holds the caller's callback as an untyped Object, typed only by T for the dispatcher.
 */
package app.compress.callback;

/**
 * Carries the caller's callback to the result dispatcher; T is the type of result it expects.
 */
public class CompressRequest<T> {
    public final Object callback;

    public CompressRequest(Object callback) {
        this.callback = callback;
    }
}
