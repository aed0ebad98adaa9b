// Stand-in for the measurement SDK that SignalClientDelegate holds: it keeps the last string it
// was sent and has no signals, version or app instance id to give.
package ads.signals.internal;

import android.content.Context;

public final class MeasurementSdk {
  public volatile String currentValue;

  public void sendString(String value) {
    currentValue = value;
  }

  public void setStringOnQueue(String value) {
    currentValue = value;
  }

  public String getSignals() {
    return null;
  }

  public String getVersion() {
    return null;
  }

  public String getAppInstanceId(Context context) {
    return null;
  }
}
