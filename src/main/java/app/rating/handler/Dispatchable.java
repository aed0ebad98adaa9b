/*
 * Marker interface with no members, implemented by MessageTarget.
 */
package app.rating.handler;

public interface Dispatchable {
}
