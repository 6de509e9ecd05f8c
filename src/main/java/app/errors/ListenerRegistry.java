/*
 * Deprecated holder of two callback interfaces that only extend the Play services
 * ConnectionCallbacks and OnConnectionFailedListener types and add no methods.
 */
package app.errors;

import java.util.Collections;
import java.util.WeakHashMap;

@Deprecated
public abstract class ListenerRegistry {
  static {
    Collections.newSetFromMap(new WeakHashMap<>());
  }

  @Deprecated
  public interface ConnectionCallbacks extends com.google.android.gms.common.api.internal.ConnectionCallbacks {}

  @Deprecated
  public interface ListenerCallbacks extends com.google.android.gms.common.api.internal.OnConnectionFailedListener {}
}
