// Stand-in for the ad SDK's signal generator service: the SignalGeneratorStub that builds each
// request's graph on its app component.
package ads.signals.internal;

public final class SignalGeneratorImpl extends SignalGeneratorStub {
  public final AppComponent component;

  public SignalGeneratorImpl(AppComponent component) {
    this.component = component;
  }
}
