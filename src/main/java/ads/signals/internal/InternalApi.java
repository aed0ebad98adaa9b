package ads.signals.internal;

/**
 * Marks a type that other parts of the SDK use; it is not meant for app code.
 */
public @interface InternalApi {
}
