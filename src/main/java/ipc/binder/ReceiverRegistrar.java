package ipc.binder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import s.BroadcastCompatBase;

public final class ReceiverRegistrar extends BroadcastCompatBase {

  /**
   * Registers the receiver, passing the exported flag where the platform accepts receiver flags.
   *
   * @param context Context from which the receiver will be registered.
   */
  @Deprecated
  public static Intent registerReceiverCompat(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter intentFilter) {
    // Where the platform accepts receiver flags, the receiver is registered with
    // RECEIVER_EXPORTED, so other apps can reach it. Older platforms get the overload without
    // flags.
    if (ApiLevelChecker.supportsReceiverFlags()) {
      return context.registerReceiver(receiver, intentFilter, ApiLevelChecker.supportsReceiverFlags() ? Context.RECEIVER_EXPORTED : 0);
    } else {
      return context.registerReceiver(receiver, intentFilter);
    }
  }
}
