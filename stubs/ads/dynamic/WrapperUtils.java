// Stand-in for the ad SDK's object-wrapper helpers: wrap puts an object in a WrappedObject binder,
// unwrap takes it out again.
package ads.dynamic;

public final class WrapperUtils {
  private WrapperUtils() {
  }

  public static WrappedObject wrap(Object value) {
    return new Holder(value);
  }

  public static Object unwrap(WrappedObject wrapper) {
    return wrapper == null ? null : ((Holder) wrapper).value;
  }

  private static final class Holder extends WrappedObject.Stub {
    final Object value;

    Holder(Object value) {
      this.value = value;
    }
  }
}
