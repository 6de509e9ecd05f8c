package app.errors;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
  @Deprecated
  protected final Status status;

  /**
   * A null status message adds an empty suffix instead of the text "null".
   */
  public StatusException(Status status) {
    super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }
}
