/*
 * Marker interface with no members, implemented by MainThreadReceiver.
 */
package app.rating.handler;

public interface Notifiable {
}
