/*
 * Turns a map of keys to result objects into one exception message, listing each entry as the
 * key's b() text and the value passed through k_2.g, joined by semicolons.
 */
package app.errors;

import android.text.TextUtils;

import collection.KeyedMap;

import java.util.ArrayList;
import java.util.Set;

public class AvailabilityException extends Exception {

  private final KeyedMap availabilities;

  public AvailabilityException(KeyedMap availabilities) {
    this.availabilities = availabilities;
  }

  @Override
  public String getMessage() {
    ArrayList<String> messages = new ArrayList<>();
    boolean allUnavailable = true;
    for (com.google.android.gms.common.api.internal.b_2 apiKey
            : (Set<com.google.android.gms.common.api.internal.b_2>) availabilities.keySet()) {
      com.google.android.gms.common.a_2 connectionResult =
              com.google.android.gms.common.internal.k_2.g(
                      (com.google.android.gms.common.a_2) availabilities.get(apiKey));
      // Stays true only while no entry's f() is true, so an empty map also gets the "None of the
      // queried APIs" prefix with an empty list after it.
      allUnavailable &= !connectionResult.f();
      messages.add(apiKey.b() + ": " + connectionResult);
    }

    return (allUnavailable
            ? "None of the queried APIs are available. "
            : "Some of the queried APIs are unavailable. ")
            + TextUtils.join("; ", messages);
  }
}
