// Stand-in for the ad SDK's app-wide signal component, with the builder and modules that
// SignalGeneratorStub fills for each request and the app-wide values its providers hand out (they
// carry nothing here). Callbacks run on the main thread.
package ads.signals.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.common.runtime.RuntimeService;
import com.google.android.gms.internal.ads.zzbai;
import com.google.android.gms.internal.ads.zzxz;
import com.google.android.gms.internal.ads.zzyd;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AppComponent {
  public final DependencyProvider<Context> contextProvider;
  public final DependencyProvider<SettingsStore> settingsProvider = constant(new SettingsStore());
  public final DependencyProvider<zzbai> sdkInfoProvider = constant(new zzbai());
  public final DependencyProvider<RuntimeService> runtimeServiceProvider = constant(new RuntimeService());
  public final DependencyProvider<SignalCache> signalCacheProvider = constant(new SignalCache());
  public final DependencyProvider<WorkerPool> workerPoolProvider = constant(new WorkerPool());
  public final DependencyProvider<ScheduledExecutorService> scheduledExecutorProvider =
      SingletonProvider.wrap(new DependencyProvider<ScheduledExecutorService>() {
        @Override
        public ScheduledExecutorService get() {
          return Executors.newSingleThreadScheduledExecutor();
        }
      });
  public final DependencyProvider<SharedState> sharedStateProvider = constant(new SharedState());
  public final DependencyProvider<SignalSource<JsonSignal>> jsonSignalSourceProvider = constant(new SignalSource<JsonSignal>());
  public final DependencyProvider<SignalSource<BundleSignal>> bundleSignalSourceProvider = constant(new SignalSource<BundleSignal>());
  public final DependencyProvider<RequestTracker> requestTrackerProvider = constant(new RequestTracker());
  public final DependencyProvider<MeasurementBridge> measurementBridgeProvider = constant(new MeasurementBridge());
  public final DependencyProvider<FlagStore> flagsProvider = constant(new FlagStore());
  public final DependencyProvider<DeviceInfo> deviceInfoProvider = constant(new DeviceInfo());
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public AppComponent(Context context) {
    contextProvider = constant(context);
  }

  public SignalsComponentBuilder newSignalsBuilder() {
    SignalsComponentBuilder builder = new SignalsComponentBuilder();
    builder.appComponent = this;
    return builder;
  }

  public Executor callbackExecutor() {
    return new Executor() {
      @Override
      public void execute(Runnable command) {
        mainHandler.post(command);
      }
    };
  }

  private static <T> DependencyProvider<T> constant(final T value) {
    return new DependencyProvider<T>() {
      @Override
      public T get() {
        return value;
      }
    };
  }
}

final class SignalsComponentBuilder {
  AppComponent appComponent;
  AppModule appModule;
  RequestModule requestModule;
  ParamsModule paramsModule;
  SignalsModule signalsModule;
}

final class AppModule {
}

final class SignalsModule {
}

final class RequestModule {
  final Context context;
  final RequestConfig requestConfig;

  RequestModule(Builder builder) {
    context = builder.context;
    requestConfig = builder.requestConfig;
  }

  static final class Builder {
    Context context;
    RequestConfig requestConfig;

    RequestModule build() {
      return new RequestModule(this);
    }
  }
}

final class RequestConfig {
  final String adUnitId;
  final zzxz requestParcel;
  final zzyd sizeParcel;

  RequestConfig(RequestConfigBuilder builder) {
    adUnitId = builder.adUnitId;
    requestParcel = builder.requestParcel;
    sizeParcel = builder.sizeParcel;
  }
}

final class RequestConfigBuilder {
  String adUnitId;
  zzxz requestParcel;
  zzyd sizeParcel;

  RequestConfig build() {
    return new RequestConfig(this);
  }
}

final class ParamsModule {
  final String param;

  /** The second argument is unused; callers pass null. */
  ParamsModule(Builder builder, Object unused) {
    param = builder.param;
  }

  static final class Builder {
    String param;
  }
}

final class OptionsModule {
  static final class Builder {
    OptionsModule build() {
      return new OptionsModule();
    }
  }
}

final class SettingsStore {
}

final class SignalCache {
}

final class WorkerPool {
}

final class SharedState {
}

final class SignalSource<T> {
}

final class JsonSignal {
}

final class BundleSignal {
}

final class RequestTracker {
}

final class FlagStore {
}

final class DeviceInfo {
}
