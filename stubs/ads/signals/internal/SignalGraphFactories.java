// Stand-ins for the ad SDK's signal graph factories that SignalGeneratorStub wires: each is a
// GraphFactory whose value is built from its inputs, in the order they are passed. The shared
// ones with no inputs are INSTANCE; SignalsResultFactory hands its value out as a completed
// AsyncResult.
package ads.signals.internal;

final class SignalsListFactory extends GraphFactory {
  static final SignalsListFactory INSTANCE = new SignalsListFactory();
}

final class SignalsStageFactory extends GraphFactory {
  static final SignalsStageFactory INSTANCE = new SignalsStageFactory();
}

final class RendererStageFactory extends GraphFactory {
  static final RendererStageFactory INSTANCE = new RendererStageFactory();
}

final class SignalsListenerFactory extends GraphFactory {
  static final SignalsListenerFactory INSTANCE = new SignalsListenerFactory();
}

final class DefaultSourceFactory extends GraphFactory {
  static final DefaultSourceFactory INSTANCE = new DefaultSourceFactory();
}

final class SignalsOptionsFactory extends GraphFactory {
  static final SignalsOptionsFactory INSTANCE = new SignalsOptionsFactory();
}

final class RequestContextFactory extends GraphFactory {
  RequestContextFactory(RequestModule requestModule) {
    super(requestModule);
  }
}

final class AppSettingsFactory extends GraphFactory {
  AppSettingsFactory(AppModule appModule, DependencyProvider<?> settings, RequestContextFactory requestContext) {
    super(appModule, settings, requestContext);
  }
}

final class AppInfoFactory extends GraphFactory {
  AppInfoFactory(AppModule appModule, DependencyProvider<?> appSettings) {
    super(appModule, appSettings);
  }
}

final class SignalsContextFactory extends GraphFactory {
  SignalsContextFactory(AppInfoFactory appInfo) {
    super(appInfo);
  }
}

final class ParamsValueFactory extends GraphFactory {
  ParamsValueFactory(ParamsModule paramsModule) {
    super(paramsModule);
  }
}

final class StageRunnerFactory extends GraphFactory {
  StageRunnerFactory(DependencyProvider<?> loader, ProviderMap stages) {
    super(loader, stages);
  }
}

final class StageScheduleFactory extends GraphFactory {
  StageScheduleFactory(DependencyProvider<?> executor, StageRunnerFactory runner) {
    super(executor, runner);
  }
}

final class RequestInfoFactory extends GraphFactory {
  RequestInfoFactory(RequestModule requestModule, AppInfoFactory appInfo) {
    super(requestModule, appInfo);
  }
}

final class SignalsRequestFactory extends GraphFactory {
  SignalsRequestFactory(DependencyProvider<?> requestInfo, SignalsContextFactory signalsContext) {
    super(requestInfo, signalsContext);
  }
}

final class SignalsPipelineFactory extends GraphFactory {
  SignalsPipelineFactory(DependencyProvider<?> request, ProviderSet listeners, DependencyProvider<?> runtime) {
    super(request, listeners, runtime);
  }
}

final class SignalsPipelineRunnerFactory extends GraphFactory {
  SignalsPipelineRunnerFactory(DependencyProvider<?> pipeline, DependencyProvider<?> executor) {
    super(pipeline, executor);
  }
}

final class CacheLoaderFactory extends GraphFactory {
  CacheLoaderFactory(DependencyProvider<?> cache, DependencyProvider<?> workerPool) {
    super(cache, workerPool);
  }
}

final class CachedSignalsFactory extends GraphFactory {
  CachedSignalsFactory(SignalsModule signalsModule, DependencyProvider<?> loader, DependencyProvider<?> executor) {
    super(signalsModule, loader, executor);
  }
}

final class SourceWrapperFactory extends GraphFactory {
  SourceWrapperFactory(DependencyProvider<?> source) {
    super(source);
  }
}

final class SourceTaskFactory extends GraphFactory {
  SourceTaskFactory(SourceWrapperFactory source, DependencyProvider<?> executor) {
    super(source, executor);
  }
}

final class TaskSetFactory extends GraphFactory {
  TaskSetFactory(ProviderSet tasks) {
    super(tasks);
  }
}

final class ScheduledTaskFactory extends GraphFactory {
  ScheduledTaskFactory(BackgroundExecutorFactory executor, DependencyProvider<?> scheduler, TaskSetFactory tasks) {
    super(executor, scheduler, tasks);
  }
}

final class ContextInfoFactory extends GraphFactory {
  ContextInfoFactory(DependencyProvider<?> context) {
    super(context);
  }
}

final class ContextInfoTaskFactory extends GraphFactory {
  ContextInfoTaskFactory(DependencyProvider<?> executor, ContextInfoFactory contextInfo) {
    super(executor, contextInfo);
  }
}

final class AppPackageFactory extends GraphFactory {
  AppPackageFactory(AppModule appModule, DependencyProvider<?> appSettings) {
    super(appModule, appSettings);
  }
}

final class RequestConfigFactory extends GraphFactory {
  RequestConfigFactory(RequestModule requestModule) {
    super(requestModule);
  }
}

final class PackageSignalFactory extends GraphFactory {
  PackageSignalFactory(DependencyProvider<?> runtime, AppPackageFactory appPackage, RequestConfigFactory requestConfig) {
    super(runtime, appPackage, requestConfig);
  }
}

final class PackageSignalTaskFactory extends GraphFactory {
  PackageSignalTaskFactory(DependencyProvider<?> runtime, DependencyProvider<?> packageSignal) {
    super(runtime, packageSignal);
  }
}

final class RequestPackageFactory extends GraphFactory {
  RequestPackageFactory(RequestModule requestModule, DependencyProvider<?> packageSignalTask) {
    super(requestModule, packageSignalTask);
  }
}

final class AppPackageInfoFactory extends GraphFactory {
  AppPackageInfoFactory(AppInfoFactory appInfo, AppPackageFactory appPackage) {
    super(appInfo, appPackage);
  }
}

final class JsonSignalSourceFactory extends GraphFactory {
  JsonSignalSourceFactory(DependencyProvider<?> jsonSources, RequestConfigFactory requestConfig, AppInfoFactory appInfo, DependencyProvider<?> tracker) {
    super(jsonSources, requestConfig, appInfo, tracker);
  }
}

final class ConfigSignalSourceFactory extends GraphFactory {
  ConfigSignalSourceFactory(RequestConfigFactory requestConfig) {
    super(requestConfig);
  }
}

final class ExecutorConfigSourceFactory extends GraphFactory {
  ExecutorConfigSourceFactory(BackgroundExecutorFactory executor, RequestConfigFactory requestConfig) {
    super(executor, requestConfig);
  }
}

final class ParamsSourceFactory extends GraphFactory {
  ParamsSourceFactory(ParamsModule paramsModule) {
    super(paramsModule);
  }
}

final class ParamsSignalSourceFactory extends GraphFactory {
  ParamsSignalSourceFactory(BackgroundExecutorFactory executor, AppInfoFactory appInfo, DependencyProvider<?> paramsSource) {
    super(executor, appInfo, paramsSource);
  }
}

final class RequestInfoSourceFactory extends GraphFactory {
  RequestInfoSourceFactory(DependencyProvider<?> requestInfo, BackgroundExecutorFactory executor) {
    super(requestInfo, executor);
  }
}

final class ParamsSignalFactory extends GraphFactory {
  ParamsSignalFactory(DependencyProvider<?> paramsSource) {
    super(paramsSource);
  }
}

final class RequestExtrasFactory extends GraphFactory {
  RequestExtrasFactory(RequestModule requestModule) {
    super(requestModule);
  }
}

final class ExtrasSignalSourceFactory extends GraphFactory {
  ExtrasSignalSourceFactory(BackgroundExecutorFactory executor, RequestExtrasFactory extras) {
    super(executor, extras);
  }
}

final class AppSignalSourceFactory extends GraphFactory {
  AppSignalSourceFactory(AppInfoFactory appInfo, BackgroundExecutorFactory executor) {
    super(appInfo, executor);
  }
}

final class RequestHolderFactory extends GraphFactory {
  RequestHolderFactory(DependencyProvider<?> requestInfo) {
    super(requestInfo);
  }
}

final class RequestStateFactory extends GraphFactory {
  RequestStateFactory(DependencyProvider<?> requestInfo, RequestHolderFactory requestHolder) {
    super(requestInfo, requestHolder);
  }
}

final class RequestStateSourceFactory extends GraphFactory {
  RequestStateSourceFactory(RequestHolderFactory requestHolder, DependencyProvider<?> requestState) {
    super(requestHolder, requestState);
  }
}

final class ContextSignalSourceFactory extends GraphFactory {
  ContextSignalSourceFactory(DependencyProvider<?> context, RequestContextFactory requestContext) {
    super(context, requestContext);
  }
}

final class AppInfoSignalSourceFactory extends GraphFactory {
  AppInfoSignalSourceFactory(BackgroundExecutorFactory executor, AppInfoFactory appInfo) {
    super(executor, appInfo);
  }
}

final class AppConfigFactory extends GraphFactory {
  AppConfigFactory(AppModule appModule, DependencyProvider<?> appSettings) {
    super(appModule, appSettings);
  }
}

final class AppConfigLoaderFactory extends GraphFactory {
  AppConfigLoaderFactory(AppConfigFactory appConfig, AppInfoFactory appInfo, BackgroundExecutorFactory executor) {
    super(appConfig, appInfo, executor);
  }
}

final class AppConfigSignalSourceFactory extends GraphFactory {
  AppConfigSignalSourceFactory(DependencyProvider<?> appConfigLoader, DependencyProvider<?> executor) {
    super(appConfigLoader, executor);
  }
}

final class SdkSignalSourceFactory extends GraphFactory {
  SdkSignalSourceFactory(BackgroundExecutorFactory executor, AppInfoFactory appInfo, DependencyProvider<?> sdkInfo) {
    super(executor, appInfo, sdkInfo);
  }
}

final class DeviceSignalSourceFactory extends GraphFactory {
  DeviceSignalSourceFactory(BackgroundExecutorFactory executor, AppInfoFactory appInfo) {
    super(executor, appInfo);
  }
}

final class ExecutorSignalSourceFactory extends GraphFactory {
  ExecutorSignalSourceFactory(BackgroundExecutorFactory executor) {
    super(executor);
  }
}

final class MeasurementSignalSourceFactory extends GraphFactory {
  MeasurementSignalSourceFactory(DependencyProvider<?> measurement, BackgroundExecutorFactory executor, AppInfoFactory appInfo) {
    super(measurement, executor, appInfo);
  }
}

final class DefaultSignalSourceFactory extends GraphFactory {
  DefaultSignalSourceFactory(BackgroundExecutorFactory executor) {
    super(executor);
  }
}

final class FlagSignalSourceFactory extends GraphFactory {
  FlagSignalSourceFactory(BackgroundExecutorFactory executor, DependencyProvider<?> flags) {
    super(executor, flags);
  }
}

final class TrackerSignalSourceFactory extends GraphFactory {
  TrackerSignalSourceFactory(DependencyProvider<?> executor, DependencyProvider<?> tracker) {
    super(executor, tracker);
  }
}

final class ParamsHolderFactory extends GraphFactory {
  ParamsHolderFactory(ParamsModule paramsModule) {
    super(paramsModule);
  }
}

final class SignalCollectionFactory extends GraphFactory {
  SignalCollectionFactory(DependencyProvider<?> scheduledTasks, SignalSourcesFactory<?> sources) {
    super(scheduledTasks, sources);
  }
}

final class CollectionRequestFactory extends GraphFactory {
  CollectionRequestFactory(DependencyProvider<?> scheduledTasks, DependencyProvider<?> requestInfo) {
    super(scheduledTasks, requestInfo);
  }
}

final class AppStateFactory extends GraphFactory {
  AppStateFactory(AppModule appModule, DependencyProvider<?> appSettings) {
    super(appModule, appSettings);
  }
}

final class SignalsLoaderFactory extends GraphFactory {
  private SignalsLoaderFactory(Object... inputs) {
    super(inputs);
  }

  static SignalsLoaderFactory create(DependencyProvider<?> context, SignalsContextFactory signalsContext, DependencyProvider<?> sdkInfo, DependencyProvider<?> paramsValue, DependencyProvider<?> signalsList) {
    return new SignalsLoaderFactory(context, signalsContext, sdkInfo, paramsValue, signalsList);
  }
}

final class RequestSignalSourceFactory extends GraphFactory {
  private RequestSignalSourceFactory(Object... inputs) {
    super(inputs);
  }

  static RequestSignalSourceFactory create(RequestPackageFactory requestPackage, DependencyProvider<?> sharedState, DependencyProvider<?> packageSignalTask, DependencyProvider<?> appPackageInfo, RequestConfigFactory requestConfig) {
    return new RequestSignalSourceFactory(requestPackage, sharedState, packageSignalTask, appPackageInfo, requestConfig);
  }
}

final class ScheduledSignalSourceFactory extends GraphFactory {
  private ScheduledSignalSourceFactory(Object... inputs) {
    super(inputs);
  }

  static ScheduledSignalSourceFactory create(BackgroundExecutorFactory executor, DependencyProvider<?> scheduler, DependencyProvider<?> paramsHolder, DependencyProvider<?> deviceInfo, DependencyProvider<?> requestInfo, RequestConfigFactory requestConfig) {
    return new ScheduledSignalSourceFactory(executor, scheduler, paramsHolder, deviceInfo, requestInfo, requestConfig);
  }
}

final class SignalsGeneratorFactory extends GraphFactory {
  private SignalsGeneratorFactory(Object... inputs) {
    super(inputs);
  }

  static SignalsGeneratorFactory create(DependencyProvider<?> scheduledTasks, DependencyProvider<?> collection, DependencyProvider<?> sdkInfo, RequestHolderFactory requestHolder, SignalsContextFactory signalsContext, SignalsOptionsFactory options, DependencyProvider<?> requestState, DependencyProvider<?> collectionRequest, AppStateFactory appState, DependencyProvider<?> signalsList) {
    return new SignalsGeneratorFactory(scheduledTasks, collection, sdkInfo, requestHolder, signalsContext, options, requestState, collectionRequest, appState, signalsList);
  }
}

final class SignalSourcesFactory<T> extends GraphFactory {
  SignalSourcesFactory(DependencyProvider<?> executor, ProviderSet sources) {
    super(executor, sources);
  }
}

final class SignalsResultFactory extends GraphFactory {
  SignalsResultFactory(DependencyProvider<?> scheduledTasks, ContextInfoTaskFactory contextInfoTask, DependencyProvider<?> generator) {
    super(scheduledTasks, contextInfoTask, generator);
  }

  @Override
  public Object get() {
    return new CompletedResult<Object>(super.get());
  }
}
