/*
 * Robolectric tests for SignalGeneratorImpl's binder entry point and ErrorReportingTask. The first
 * feeds transact hand-built parcels and watches a plain Binder callback, idling the main looper to
 * run posted work; the second runs the task with and without a client in the bridge's clientRef.
 */
package ads.signals.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import ads.dynamic.WrapperUtils;
import com.google.android.gms.internal.ads.zzawc;
import com.google.android.gms.internal.ads.zzyd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignalGeneratorTest {
  /**
   * The interface token every request starts with; a request with any other token is refused.
   */
  static final String GENERATOR = "com.google.android.gms.ads.internal.signals.ISignalGenerator";

  @Test
  public void transactionOneWiresTheGraphAndOtherCodesAreLeftUnhandled() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SignalGeneratorImpl generator = new SignalGeneratorImpl(new AppComponent(context));
    final List<String> signals = new ArrayList<String>();
    // Not registered as a local SignalCallback, so the stub reaches it through SignalCallbackProxy.
    Binder callback = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // A callback written with another descriptor fails this check, so signals would not grow
        // and the count assertion fails.
        data.enforceInterface("com.google.android.gms.ads.internal.signals.ISignalCallback");
        signals.add(data.readString());
        return true;
      }
    };
    // Written in the order the generator reads them: token, context wrapper, the zzawc parcelable,
    // then the callback binder.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    data.writeInterfaceToken(GENERATOR);
    data.writeStrongBinder(WrapperUtils.wrap(context).asBinder());
    ParcelHelper.writeParcelable(data, new zzawc("unit-1", "query", new zzyd(320, 50)), 0);
    data.writeStrongBinder(callback);

    assertTrue(generator.transact(1, data, reply, 0));
    // readException rethrows whatever the generator wrote as an error reply, so a clean reply is
    // part of the check.
    reply.readException();
    // The signal arrives only after the main looper runs, so transact posts the work instead of
    // calling back inline.
    assertTrue(signals.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, signals.size());

    Parcel noCallback = Parcel.obtain();
    noCallback.writeInterfaceToken(GENERATOR);
    noCallback.writeStrongBinder(WrapperUtils.wrap(context).asBinder());
    ParcelHelper.writeParcelable(noCallback, new zzawc("unit-2", null, null), 0);
    noCallback.writeStrongBinder(null);
    // With a null callback binder the call still succeeds and nothing is delivered, so the count
    // stays at 1 after idling.
    assertTrue(generator.transact(1, noCallback, Parcel.obtain(), 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, signals.size());

    Parcel other = Parcel.obtain();
    Parcel otherReply = Parcel.obtain();
    other.writeInterfaceToken(GENERATOR);
    // Any code other than 1 returns false and leaves the reply untouched, as the zero dataSize
    // shows.
    assertFalse(generator.transact(2, other, otherReply, 0));
    assertEquals(0, otherReply.dataSize());

    // A caller of another interface is refused before anything is read, in the reply as a remote caller sees it.
    Parcel wrong = Parcel.obtain();
    Parcel wrongReply = Parcel.obtain();
    wrong.writeInterfaceToken("com.google.android.gms.ads.internal.signals.ISignalCallback");
    generator.transact(1, wrong, wrongReply, 0);
    try {
      // The refusal reaches the caller as a SecurityException read back from the reply; fail()
      // runs if none was written.
      wrongReply.readException();
      fail();
    } catch (SecurityException expected) {
    }
  }

  @Test
  public void errorReportingTaskReportsFailuresUnderItsTagAndSkipsWithoutClient() {
    MeasurementBridge bridge = new MeasurementBridge();
    // A one-slot array, because the anonymous action can only capture effectively final locals.
    final int[] calls = {0};
    RemoteVoidAction failing = new RemoteVoidAction() {
      @Override
      public void invoke(SignalClient client) throws RemoteException {
        calls[0]++;
        throw new RemoteException("service gone");
      }
    };
    // clientRef starts empty, so the action never runs and nothing is logged.
    new ErrorReportingTask(bridge, failing, "setUserId").run();
    assertEquals(0, calls[0]);
    assertTrue(ShadowLog.getLogsForTag("MeasurementBridge").isEmpty());

    SignalClientImpl client = new SignalClientImpl(new SignalClientDelegate(new MeasurementSdk()));
    bridge.clientRef.set(client);
    // The RemoteException is caught and logged once under "MeasurementBridge" with the task name
    // in the message, and the client stays in clientRef.
    new ErrorReportingTask(bridge, failing, "setUserId").run();
    assertEquals(1, calls[0]);
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MeasurementBridge");
    assertEquals(1, logs.size());
    assertTrue(logs.get(0).msg.contains("setUserId"));
    assertSame(client, bridge.clientRef.get());

    // On success the action's value reaches the MeasurementSdk behind the client's delegate.
    new ErrorReportingTask(bridge, new SendStringAction("v1"), "sendString").run();
    assertEquals("v1", client.delegate.sdk.currentValue);
  }
}
