package app.errors;

import com.google.android.gms.common.Feature;

/** An exception indicating that a required feature is missing. */
public final class MissingFeatureException extends UnsupportedOperationException {

  private final Feature feature;

  public MissingFeatureException(Feature feature) {
    this.feature = feature;
  }

  /**
   * Built on every call from the feature's string form. A null feature gives "Missing null".
   */
  @Override
  public String getMessage() {
    return "Missing " + feature;
  }
}
