/*
 * Signal lookups that return an AsyncResult holding the signal string.
 */
package ads.signals.internal;

/**
 * Fetches signal strings, either in general or for one URI.
 */
public interface SignalsFetcher {
  AsyncResult<String> fetchSignals(String str);

  AsyncResult<String> fetchSignalsFor(String uri);
}
