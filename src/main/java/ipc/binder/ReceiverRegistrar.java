package ipc.binder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.PlatformVersion;

public final class ReceiverRegistrar extends ContextCompat {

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
    if (PlatformVersion.isAtLeastT()) {
      return context.registerReceiver(receiver, intentFilter, PlatformVersion.isAtLeastT() ? Context.RECEIVER_EXPORTED : 0);
    } else {
      return context.registerReceiver(receiver, intentFilter);
    }
  }
}
