/*
 * Handles one binder call that asks for signals. It unmarshals a context, a request parcelable and
 * a callback, then builds a fresh graph of modules, providers and factories for that request
 * around the app component. Request data flows from the parcel into the request, params and
 * signals modules, then into the signal sources, scheduled tasks and generator, and finally into a
 * result whose outcome is forwarded to the callback on the component's callback executor. Many
 * factories are handed the same wrapped provider or factory object, so they share it within the
 * graph, and each object must be created before it is passed on.
 */
package ads.signals.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzawc;
import com.google.android.gms.internal.ads.zzbai;
import com.google.android.gms.internal.ads.zzczs;
import com.google.android.gms.internal.ads.zzxz;
import com.google.android.gms.internal.ads.zzyd;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import ads.common.runtime.RuntimeService;
import ads.common.util.checks.DependencyUtils;
import ads.dynamic.WrappedObject;
import ads.dynamic.WrapperUtils;

/**
 * Binder stub for the signal generator. Transaction code FIRST_CALL_TRANSACTION builds a new
 * dependency graph for one request and hands its result to the caller's callback.
 */
public abstract class SignalGeneratorStub extends RemoteStub implements SignalGenerator {
  /**
   * The descriptor string identifies the interface this stub serves to the RemoteStub base class.
   */
  public SignalGeneratorStub() {
    super("com.google.android.gms.ads.internal.signals.ISignalGenerator");
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code == IBinder.FIRST_CALL_TRANSACTION) {
      WrappedObject wrapper = WrappedObject.Stub.asInterface(data.readStrongBinder());
      zzawc parcelable = ParcelHelper.readParcelable(data, zzawc.CREATOR);
      IBinder binder = data.readStrongBinder();
      SignalCallback callback;
      // A null callback binder is allowed and yields a null callback, which is still passed to the
      // adapter at the end.
      if (binder == null) {
        callback = null;
      } else {
        // When the callback lives in the same process, queryLocalInterface returns the local
        // object and it is used directly. For a remote binder it returns null, so calls go through
        // a SignalCallbackProxy instead.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.signals.ISignalCallback");
        callback = localInterface instanceof SignalCallback ? (SignalCallback) localInterface : new SignalCallbackProxy(binder);
      }
      // The cast requires the concrete stub to be a SignalGeneratorImpl, whose component supplies
      // the builder and the callback executor used below.
      SignalGeneratorImpl generator = (SignalGeneratorImpl) this;
      Context context = (Context) WrapperUtils.unwrap(wrapper);
      String adUnitId = parcelable.adUnitId;
      String param = parcelable.param;
      zzyd sizeParcel = parcelable.sizeParcel;
      // Each transaction takes a new builder from the component and fills it with modules made
      // from this request, so each call gets modules built from its own values.
      SignalsComponentBuilder builder = generator.component.newSignalsBuilder();
      RequestModule.Builder requestModuleBuilder = new RequestModule.Builder();
      requestModuleBuilder.context = context;
      RequestConfigBuilder configBuilder = new RequestConfigBuilder();
      configBuilder.adUnitId = adUnitId;
      // The request parcel is filled with fixed defaults (empty bundles and lists, -1 and false
      // values) rather than taken from the transaction; only the ad unit id and the size parcel in
      // this config come from the caller.
      configBuilder.requestParcel = new zzxz(8, -1L, new Bundle(), -1, new ArrayList<String>(), false, -1, false, null, null, null, null, new Bundle(),
          new Bundle(), new ArrayList<String>(), null, null, false, null, -1, null);
      configBuilder.sizeParcel = sizeParcel;
      requestModuleBuilder.requestConfig = configBuilder.build();
      builder.requestModule = requestModuleBuilder.build();
      ParamsModule.Builder paramsBuilder = new ParamsModule.Builder();
      paramsBuilder.param = param;
      builder.paramsModule = new ParamsModule(paramsBuilder, null);
      new OptionsModule.Builder().build();
      // App and signals modules fall back to defaults when the builder has none. The request and
      // params modules, set just above, get no defaults and go through the required-module check
      // instead.
      if (builder.appModule == null) {
        builder.appModule = new AppModule();
      }
      DependencyUtils.checkBuilderRequirement(builder.requestModule, RequestModule.class);
      DependencyUtils.checkBuilderRequirement(builder.paramsModule, ParamsModule.class);
      if (builder.signalsModule == null) {
        builder.signalsModule = new SignalsModule();
      }
      // From here the builder's fields are read back and wired by hand into factories. This method
      // never sets appComponent; it only reads ready-made providers from it, such as settings,
      // context, runtime service, caches and executors.
      AppComponent appComponent = builder.appComponent;
      AppModule appModule = builder.appModule;
      RequestModule requestModule = builder.requestModule;
      ParamsModule paramsModule = builder.paramsModule;
      SignalsModule signalsModule = builder.signalsModule;
      // requestContextFactory feeds both the app settings factory here and the context signal
      // source further down.
      RequestContextFactory requestContextFactory = new RequestContextFactory(requestModule);
      DependencyProvider<SettingsStore> settingsProvider = appComponent.settingsProvider;
      // This one wrapped settings provider is later passed to the app info, app package, app state
      // and app config factories, so they all read settings through the same object.
      DependencyProvider appSettingsProvider = SingletonProvider.wrap(new AppSettingsFactory(appModule, settingsProvider, requestContextFactory));
      // appInfoFactory is the most widely shared node. The signals context, request info, package
      // info, JSON, params, app, app info, app config, SDK, device and measurement sources all
      // receive this same instance.
      AppInfoFactory appInfoFactory = new AppInfoFactory(appModule, appSettingsProvider);
      SignalsContextFactory signalsContextFactory = new SignalsContextFactory(appInfoFactory);
      DependencyProvider paramsValueProvider = SingletonProvider.wrap(new ParamsValueFactory(paramsModule));
      DependencyProvider signalsListProvider = SingletonProvider.wrap(SignalsListFactory.INSTANCE);
      // The loader combines the app context, the signals context, SDK info, the request's param
      // value and the signals list; the stage runner below pairs it with the stage map.
      DependencyProvider signalsLoaderProvider = SingletonProvider.wrap(SignalsLoaderFactory.create(appComponent.contextProvider, signalsContextFactory,
          appComponent.sdkInfoProvider, paramsValueProvider, signalsListProvider));
      DependencyProvider signalsStageProvider = SingletonProvider.wrap(SignalsStageFactory.INSTANCE);
      DependencyProvider rendererStageProvider = SingletonProvider.wrap(RendererStageFactory.INSTANCE);
      // The two entries put below match the size passed to builder(2), and each zzczs key maps to
      // its own stage provider.
      ProviderMapBuilder stageMapBuilder = ProviderMap.builder(2);
      stageMapBuilder.put(zzczs.SIGNALS, signalsStageProvider);
      stageMapBuilder.put(zzczs.RENDERER, rendererStageProvider);
      ProviderMap stageMap = stageMapBuilder.build();
      StageRunnerFactory stageRunnerFactory = new StageRunnerFactory(signalsLoaderProvider, stageMap);
      // Every local in this method whose name ends in Executor holds this same
      // BackgroundExecutorFactory.INSTANCE; the separate names only mark which factory receives
      // it.
      BackgroundExecutorFactory stageExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider stageScheduleProvider = SingletonProvider.wrap(new StageScheduleFactory(stageExecutor, stageRunnerFactory));
      DependencyProvider requestInfoProvider = SingletonProvider.wrap(new RequestInfoFactory(requestModule, appInfoFactory));
      DependencyProvider signalsRequestProvider = SingletonProvider.wrap(new SignalsRequestFactory(requestInfoProvider, signalsContextFactory));
      // ProviderSet.builder takes the counts of individual and collection providers; here that is
      // one individual listener and no collections. The task set and the source set below are
      // sized the same way.
      ProviderSetBuilder listenerSetBuilder = ProviderSet.builder(1, 0);
      SignalsListenerFactory listenerFactory = SignalsListenerFactory.INSTANCE;
      listenerSetBuilder.individualProviders.add(listenerFactory);
      ProviderSet listenerSet = listenerSetBuilder.build();
      DependencyProvider<RuntimeService> pipelineRuntimeProvider = appComponent.runtimeServiceProvider;
      // The pipeline combines the signals request, the listener set and the runtime service, and
      // its runner is then bound to the background executor.
      DependencyProvider signalsPipelineProvider = SingletonProvider.wrap(new SignalsPipelineFactory(signalsRequestProvider, listenerSet, pipelineRuntimeProvider));
      BackgroundExecutorFactory pipelineExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider pipelineRunnerProvider = SingletonProvider.wrap(new SignalsPipelineRunnerFactory(signalsPipelineProvider, pipelineExecutor));
      DependencyProvider<SignalCache> signalCacheProvider = appComponent.signalCacheProvider;
      DependencyProvider<WorkerPool> workerPoolProvider = appComponent.workerPoolProvider;
      // The cache loader pairs the app component's signal cache with its worker pool.
      DependencyProvider cacheLoaderProvider = SingletonProvider.wrap(new CacheLoaderFactory(signalCacheProvider, workerPoolProvider));
      BackgroundExecutorFactory cacheExecutor = BackgroundExecutorFactory.INSTANCE;
      // Unlike its neighbours, cachedSignalsFactory is used unwrapped, and it enters the task set
      // as a collection provider rather than an individual one.
      CachedSignalsFactory cachedSignalsFactory = new CachedSignalsFactory(signalsModule, cacheLoaderProvider, cacheExecutor);
      DependencyProvider defaultSourceProvider = SingletonProvider.wrap(DefaultSourceFactory.INSTANCE);
      SourceWrapperFactory sourceWrapperFactory = new SourceWrapperFactory(defaultSourceProvider);
      BackgroundExecutorFactory sourceExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider sourceTaskProvider = SingletonProvider.wrap(new SourceTaskFactory(sourceWrapperFactory, sourceExecutor));
      // Two individual and two collection providers are added. The adds interleave, but each kind
      // keeps its own order: the stage schedule and then the cached signals as collections, the
      // pipeline runner and then the source task as individuals.
      ProviderSetBuilder taskSetBuilder = ProviderSet.builder(2, 2);
      taskSetBuilder.collectionProviders.add(stageScheduleProvider);
      taskSetBuilder.individualProviders.add(pipelineRunnerProvider);
      taskSetBuilder.collectionProviders.add(cachedSignalsFactory);
      taskSetBuilder.individualProviders.add(sourceTaskProvider);
      ProviderSet taskSet = taskSetBuilder.build();
      TaskSetFactory taskSetFactory = new TaskSetFactory(taskSet);
      BackgroundExecutorFactory taskExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider<ScheduledExecutorService> scheduledExecutorProvider = appComponent.scheduledExecutorProvider;
      // The task set feeds the scheduled-task provider, which the collection, request and result
      // factories all share.
      DependencyProvider scheduledTaskProvider = SingletonProvider.wrap(new ScheduledTaskFactory(taskExecutor, scheduledExecutorProvider, taskSetFactory));
      // The context info task built here is used only by the result factory at the end, not by the
      // generator or the signal sources.
      DependencyProvider<Context> contextProvider = appComponent.contextProvider;
      ContextInfoFactory contextInfoFactory = new ContextInfoFactory(contextProvider);
      BackgroundExecutorFactory contextExecutor = BackgroundExecutorFactory.INSTANCE;
      ContextInfoTaskFactory contextInfoTaskFactory = new ContextInfoTaskFactory(contextExecutor, contextInfoFactory);
      AppPackageFactory appPackageFactory = new AppPackageFactory(appModule, appSettingsProvider);
      RequestConfigFactory requestConfigFactory = new RequestConfigFactory(requestModule);
      // pipelineRuntimeProvider, packageRuntimeProvider and packageTaskRuntimeProvider all read
      // the same runtimeServiceProvider field, so these factories share one runtime provider.
      DependencyProvider<RuntimeService> packageRuntimeProvider = appComponent.runtimeServiceProvider;
      DependencyProvider packageSignalProvider = SingletonProvider.wrap(new PackageSignalFactory(packageRuntimeProvider, appPackageFactory, requestConfigFactory));
      DependencyProvider<RuntimeService> packageTaskRuntimeProvider = appComponent.runtimeServiceProvider;
      // The package signal task wraps the package signal provider. It is shared by the request
      // package factory and by the request signal source, which also takes the shared state and
      // package info providers.
      DependencyProvider packageSignalTaskProvider = SingletonProvider.wrap(new PackageSignalTaskFactory(packageTaskRuntimeProvider, packageSignalProvider));
      RequestPackageFactory requestPackageFactory = new RequestPackageFactory(requestModule, packageSignalTaskProvider);
      DependencyProvider appPackageInfoProvider = SingletonProvider.wrap(new AppPackageInfoFactory(appInfoFactory, appPackageFactory));
      RequestSignalSourceFactory requestSignalSource = RequestSignalSourceFactory.create(requestPackageFactory, appComponent.sharedStateProvider,
          packageSignalTaskProvider, appPackageInfoProvider, requestConfigFactory);
      DependencyProvider<SignalSource<JsonSignal>> jsonSourceProvider = appComponent.jsonSignalSourceProvider;
      DependencyProvider<RequestTracker> requestTrackerProvider = appComponent.requestTrackerProvider;
      JsonSignalSourceFactory jsonSignalSource = new JsonSignalSourceFactory(jsonSourceProvider, requestConfigFactory, appInfoFactory, requestTrackerProvider);
      // The request config feeds two sources: one built directly and one bound to the background
      // executor.
      ConfigSignalSourceFactory configSignalSource = new ConfigSignalSourceFactory(requestConfigFactory);
      BackgroundExecutorFactory configExecutor = BackgroundExecutorFactory.INSTANCE;
      ExecutorConfigSourceFactory executorConfigSource = new ExecutorConfigSourceFactory(configExecutor, requestConfigFactory);
      // paramsSourceProvider is shared by the executor-bound params source and the plain params
      // signal factory.
      DependencyProvider paramsSourceProvider = SingletonProvider.wrap(new ParamsSourceFactory(paramsModule));
      BackgroundExecutorFactory paramsExecutor = BackgroundExecutorFactory.INSTANCE;
      ParamsSignalSourceFactory paramsSignalSource = new ParamsSignalSourceFactory(paramsExecutor, appInfoFactory, paramsSourceProvider);
      BackgroundExecutorFactory requestInfoExecutor = BackgroundExecutorFactory.INSTANCE;
      RequestInfoSourceFactory requestInfoSource = new RequestInfoSourceFactory(requestInfoProvider, requestInfoExecutor);
      ParamsSignalFactory paramsSignal = new ParamsSignalFactory(paramsSourceProvider);
      RequestExtrasFactory requestExtrasFactory = new RequestExtrasFactory(requestModule);
      BackgroundExecutorFactory extrasExecutor = BackgroundExecutorFactory.INSTANCE;
      ExtrasSignalSourceFactory extrasSignalSource = new ExtrasSignalSourceFactory(extrasExecutor, requestExtrasFactory);
      BackgroundExecutorFactory appSignalExecutor = BackgroundExecutorFactory.INSTANCE;
      AppSignalSourceFactory appSignalSource = new AppSignalSourceFactory(appInfoFactory, appSignalExecutor);
      // requestHolderFactory stays unwrapped and reaches three consumers: the request state
      // provider, the request state source and the generator, which also receives
      // requestStateProvider.
      RequestHolderFactory requestHolderFactory = new RequestHolderFactory(requestInfoProvider);
      DependencyProvider requestStateProvider = SingletonProvider.wrap(new RequestStateFactory(requestInfoProvider, requestHolderFactory));
      RequestStateSourceFactory requestStateSource = new RequestStateSourceFactory(requestHolderFactory, requestStateProvider);
      DependencyProvider<Context> contextSignalProvider = appComponent.contextProvider;
      ContextSignalSourceFactory contextSignalSource = new ContextSignalSourceFactory(contextSignalProvider, requestContextFactory);
      BackgroundExecutorFactory appInfoExecutor = BackgroundExecutorFactory.INSTANCE;
      AppInfoSignalSourceFactory appInfoSignalSource = new AppInfoSignalSourceFactory(appInfoExecutor, appInfoFactory);
      AppConfigFactory appConfigFactory = new AppConfigFactory(appModule, appSettingsProvider);
      BackgroundExecutorFactory appConfigExecutor = BackgroundExecutorFactory.INSTANCE;
      // App config is loaded through its own wrapped loader on the executor, and a second
      // executor-bound factory turns that loader into a signal source.
      DependencyProvider appConfigLoaderProvider = SingletonProvider.wrap(new AppConfigLoaderFactory(appConfigFactory, appInfoFactory, appConfigExecutor));
      BackgroundExecutorFactory appConfigSourceExecutor = BackgroundExecutorFactory.INSTANCE;
      AppConfigSignalSourceFactory appConfigSignalSource = new AppConfigSignalSourceFactory(appConfigLoaderProvider, appConfigSourceExecutor);
      BackgroundExecutorFactory sdkExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider<zzbai> sdkInfoProvider = appComponent.sdkInfoProvider;
      SdkSignalSourceFactory sdkSignalSource = new SdkSignalSourceFactory(sdkExecutor, appInfoFactory, sdkInfoProvider);
      BackgroundExecutorFactory deviceExecutor = BackgroundExecutorFactory.INSTANCE;
      DeviceSignalSourceFactory deviceSignalSource = new DeviceSignalSourceFactory(deviceExecutor, appInfoFactory);
      BackgroundExecutorFactory executorSourceExecutor = BackgroundExecutorFactory.INSTANCE;
      ExecutorSignalSourceFactory executorSignalSource = new ExecutorSignalSourceFactory(executorSourceExecutor);
      DependencyProvider<MeasurementBridge> measurementBridgeProvider = appComponent.measurementBridgeProvider;
      BackgroundExecutorFactory measurementExecutor = BackgroundExecutorFactory.INSTANCE;
      MeasurementSignalSourceFactory measurementSignalSource = new MeasurementSignalSourceFactory(measurementBridgeProvider, measurementExecutor, appInfoFactory);
      BackgroundExecutorFactory defaultSourceExecutor = BackgroundExecutorFactory.INSTANCE;
      DefaultSignalSourceFactory defaultSignalSource = new DefaultSignalSourceFactory(defaultSourceExecutor);
      BackgroundExecutorFactory flagExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider<FlagStore> flagsProvider = appComponent.flagsProvider;
      FlagSignalSourceFactory flagSignalSource = new FlagSignalSourceFactory(flagExecutor, flagsProvider);
      BackgroundExecutorFactory trackerExecutor = BackgroundExecutorFactory.INSTANCE;
      DependencyProvider<RequestTracker> trackerProvider = appComponent.requestTrackerProvider;
      TrackerSignalSourceFactory trackerSignalSource = new TrackerSignalSourceFactory(trackerExecutor, trackerProvider);
      DependencyProvider paramsHolderProvider = SingletonProvider.wrap(new ParamsHolderFactory(paramsModule));
      // The scheduled source draws on the scheduled executor, the params holder, device info,
      // request info and request config.
      ScheduledSignalSourceFactory scheduledSignalSource = ScheduledSignalSourceFactory.create(BackgroundExecutorFactory.INSTANCE,
          appComponent.scheduledExecutorProvider, paramsHolderProvider, appComponent.deviceInfoProvider, requestInfoProvider, requestConfigFactory);
      // builder(23, 0) matches the 23 individual sources added below and no collections, so adding
      // or removing a source changes this count.
      ProviderSetBuilder sourceSetBuilder = ProviderSet.builder(23, 0);
      sourceSetBuilder.individualProviders.add(requestSignalSource);
      sourceSetBuilder.individualProviders.add(jsonSignalSource);
      sourceSetBuilder.individualProviders.add(configSignalSource);
      sourceSetBuilder.individualProviders.add(executorConfigSource);
      sourceSetBuilder.individualProviders.add(paramsSignalSource);
      sourceSetBuilder.individualProviders.add(requestInfoSource);
      sourceSetBuilder.individualProviders.add(paramsSignal);
      sourceSetBuilder.individualProviders.add(extrasSignalSource);
      sourceSetBuilder.individualProviders.add(appSignalSource);
      sourceSetBuilder.individualProviders.add(requestStateSource);
      sourceSetBuilder.individualProviders.add(contextSignalSource);
      sourceSetBuilder.individualProviders.add(appInfoSignalSource);
      sourceSetBuilder.individualProviders.add(appConfigSignalSource);
      sourceSetBuilder.individualProviders.add(sdkSignalSource);
      // The component's JSON source provider is added to the set directly, in addition to being
      // wrapped inside jsonSignalSource above; the bundle source provider is added the same direct
      // way.
      DependencyProvider<SignalSource<JsonSignal>> jsonSources = appComponent.jsonSignalSourceProvider;
      sourceSetBuilder.individualProviders.add(jsonSources);
      sourceSetBuilder.individualProviders.add(deviceSignalSource);
      DependencyProvider<SignalSource<BundleSignal>> bundleSources = appComponent.bundleSignalSourceProvider;
      sourceSetBuilder.individualProviders.add(bundleSources);
      sourceSetBuilder.individualProviders.add(executorSignalSource);
      sourceSetBuilder.individualProviders.add(measurementSignalSource);
      sourceSetBuilder.individualProviders.add(defaultSignalSource);
      sourceSetBuilder.individualProviders.add(flagSignalSource);
      sourceSetBuilder.individualProviders.add(trackerSignalSource);
      sourceSetBuilder.individualProviders.add(scheduledSignalSource);
      ProviderSet sourceSet = sourceSetBuilder.build();
      BackgroundExecutorFactory sourcesExecutor = BackgroundExecutorFactory.INSTANCE;
      // All 23 sources are gathered into one factory paired with the background executor.
      SignalSourcesFactory signalSources = new SignalSourcesFactory<>(sourcesExecutor, sourceSet);
      // Besides the uses noted where it is created, scheduledTaskProvider also reaches the
      // generator. Here the collection joins it with all the signal sources.
      DependencyProvider signalCollectionProvider = SingletonProvider.wrap(new SignalCollectionFactory(scheduledTaskProvider, signalSources));
      DependencyProvider collectionRequestProvider = SingletonProvider.wrap(new CollectionRequestFactory(scheduledTaskProvider, requestInfoProvider));
      AppStateFactory appStateFactory = new AppStateFactory(appModule, appSettingsProvider);
      // The generator is the widest join in the graph, taking ten inputs: scheduled tasks, the
      // signal collection, SDK info, the request holder and state, the signals context, options,
      // the collection request, app state and the signals list.
      DependencyProvider generatorProvider = SingletonProvider.wrap(SignalsGeneratorFactory.create(scheduledTaskProvider, signalCollectionProvider,
          appComponent.sdkInfoProvider, requestHolderFactory, signalsContextFactory, SignalsOptionsFactory.INSTANCE, requestStateProvider,
          collectionRequestProvider, appStateFactory, signalsListProvider));
      // The result provider is wrapped and its get() is called at once, so the result object
      // exists before this method returns; the cast requires it to be an AsyncResult.
      // DependencyUtils then attaches the adapter, which forwards the outcome to the caller's
      // callback on the component's callback executor, possibly after the reply is sent.
      DependencyUtils.addCallback((AsyncResult) SingletonProvider.wrap(new SignalsResultFactory(scheduledTaskProvider,
          contextInfoTaskFactory, generatorProvider)).get(), new SignalCallbackAdapter(callback), generator.component.callbackExecutor());
      // The no-exception header tells the caller the call succeeded, even though the signals
      // arrive only through the callback.
      reply.writeNoException();
      return true;
    }
    // Every other code is left unhandled, and nothing is read or written for it.
    return false;
  }
}
