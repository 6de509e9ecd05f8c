package di;

import java.util.Objects;

/**
 * This class contains a collection of methods to help check certain states or preconditions.
 */
public final class Checks {

  /**
   * Throws IllegalStateException naming the class, where checkNotNull throws NullPointerException.
   */
  public static <T> void checkSet(T ref, Class<T> cls) {
    if (ref == null) {
      throw new IllegalStateException(cls.getCanonicalName() + " must be set");
    }
  }

  public static <T> T checkNotNull(T  t) {
    return Objects.requireNonNull(t);
  }


  public static <T> T checkNotNull(T  t, String msg) {
    return Objects.requireNonNull(t, msg);
  }
}
