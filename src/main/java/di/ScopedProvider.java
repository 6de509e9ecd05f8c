/*
 * Wraps a provider so its value is computed once and returned to every later caller. get uses
 * double-checked locking on the volatile instance field. A private sentinel marks the unset state,
 * so even a null result is cached, and the delegate is dropped afterwards. of returns an existing
 * ScopedProvider unchanged instead of wrapping it twice.
 */
package di;

import javax.inject.Provider;

/**
 * A delegating provider that caches the value of its delegate, obtaining it at most once.
 */
public final class ScopedProvider<T> implements Provider<T> {

  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> provider;
  private volatile Object instance = UNINITIALIZED;

  private ScopedProvider(Provider<T> provider) {
    this.provider = provider;
  }

  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Provider<T>
  of(P delegate) {
    Checks.checkNotNull(delegate);
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }
    return new ScopedProvider<>(delegate);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          // If the delegate's get re-entered this provider on the same thread and stored a value,
          // resolve accepts the same object but throws on a different one.
          instance = resolve(instance, result);
          provider = null;
        }
      }
    }
    return (T) result;
  }

  public static Object resolve(Object current, Object newInstance) {
    boolean isInitialized = current != UNINITIALIZED;

    if (isInitialized) {
      if (current != newInstance) {
        throw new IllegalStateException("Scoped provider was invoked recursively returning "
            + "different results: " + current + " & " + newInstance + ". This is likely due to a "
            + "circular dependency.");
      }
    }
    return newInstance;
  }
}
