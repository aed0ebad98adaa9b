/*
 * Both fetch methods ignore their argument and return an already completed result holding null.
 */
package ads.signals.internal;

@InternalApi
public final class SignalsProvider implements SignalsFetcher {
  @Override
  public final AsyncResult<String> fetchSignals(String str) {
    return new CompletedResult<String>(null);
  }

  @Override
  public final AsyncResult<String> fetchSignalsFor(String uri) {
    return new CompletedResult<String>(null);
  }
}
