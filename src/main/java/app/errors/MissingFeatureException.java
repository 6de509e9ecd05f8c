package app.errors;

import features.FeatureInfo;

/** An exception indicating that a required feature is missing. */
public final class MissingFeatureException extends UnsupportedOperationException {

  private final FeatureInfo feature;

  public MissingFeatureException(FeatureInfo feature) {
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
