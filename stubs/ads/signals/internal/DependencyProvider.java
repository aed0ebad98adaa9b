// Stand-in for the ad SDK's dependency-graph plumbing: providers, the singleton wrapper, provider
// sets and maps, the graph factories' base and the background executor factory.
package ads.signals.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public interface DependencyProvider<T> {
  T get();
}

/** Builds its provider's value once and hands out that same value afterwards. */
final class SingletonProvider<T> implements DependencyProvider<T> {
  private final DependencyProvider<T> provider;
  private boolean built;
  private T value;

  private SingletonProvider(DependencyProvider<T> provider) {
    this.provider = provider;
  }

  static <T> DependencyProvider<T> wrap(DependencyProvider<T> provider) {
    return new SingletonProvider<T>(provider);
  }

  @Override
  public synchronized T get() {
    if (!built) {
      value = provider.get();
      built = true;
    }
    return value;
  }
}

/** A graph node: its value is the list of its inputs' values (a provider input gives what it yields). */
class GraphFactory implements DependencyProvider<Object> {
  private final Object[] inputs;

  GraphFactory(Object... inputs) {
    this.inputs = inputs;
  }

  @Override
  public Object get() {
    List<Object> values = new ArrayList<Object>(inputs.length);
    for (Object input : inputs) {
      values.add(input instanceof DependencyProvider ? ((DependencyProvider<?>) input).get() : input);
    }
    return values;
  }
}

/** Yields the individual providers' values and every element of the collection providers' values. */
final class ProviderSet implements DependencyProvider<List<Object>> {
  private final List<DependencyProvider<?>> individualProviders;
  private final List<DependencyProvider<?>> collectionProviders;

  ProviderSet(ProviderSetBuilder builder) {
    individualProviders = builder.individualProviders;
    collectionProviders = builder.collectionProviders;
  }

  static ProviderSetBuilder builder(int individualCount, int collectionCount) {
    return new ProviderSetBuilder(individualCount, collectionCount);
  }

  @Override
  public List<Object> get() {
    List<Object> values = new ArrayList<Object>();
    for (DependencyProvider<?> provider : individualProviders) {
      values.add(provider.get());
    }
    for (DependencyProvider<?> provider : collectionProviders) {
      values.addAll((Collection<?>) provider.get());
    }
    return values;
  }
}

final class ProviderSetBuilder {
  final List<DependencyProvider<?>> individualProviders;
  final List<DependencyProvider<?>> collectionProviders;

  ProviderSetBuilder(int individualCount, int collectionCount) {
    individualProviders = new ArrayList<DependencyProvider<?>>(individualCount);
    collectionProviders = new ArrayList<DependencyProvider<?>>(collectionCount);
  }

  ProviderSet build() {
    return new ProviderSet(this);
  }
}

/** Yields each key with the value of its provider. */
final class ProviderMap implements DependencyProvider<Map<Object, Object>> {
  private final Map<Object, DependencyProvider<?>> providers;

  ProviderMap(Map<Object, DependencyProvider<?>> providers) {
    this.providers = providers;
  }

  static ProviderMapBuilder builder(int size) {
    return new ProviderMapBuilder(size);
  }

  @Override
  public Map<Object, Object> get() {
    Map<Object, Object> values = new LinkedHashMap<Object, Object>();
    for (Map.Entry<Object, DependencyProvider<?>> entry : providers.entrySet()) {
      values.put(entry.getKey(), entry.getValue().get());
    }
    return values;
  }
}

final class ProviderMapBuilder {
  private final Map<Object, DependencyProvider<?>> providers;

  ProviderMapBuilder(int size) {
    providers = new LinkedHashMap<Object, DependencyProvider<?>>(size);
  }

  void put(Object key, DependencyProvider<?> provider) {
    providers.put(key, provider);
  }

  ProviderMap build() {
    return new ProviderMap(providers);
  }
}

/** Yields the one background executor that the graph's tasks share. */
final class BackgroundExecutorFactory implements DependencyProvider<Executor> {
  static final BackgroundExecutorFactory INSTANCE = new BackgroundExecutorFactory();
  private static final Executor EXECUTOR = Executors.newCachedThreadPool();

  @Override
  public Executor get() {
    return EXECUTOR;
  }
}
