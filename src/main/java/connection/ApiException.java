package connection;

import com.google.android.gms.common.api.Status;

/** Exception that carries a {@link Status}; the message is the status code and message. */
public class ApiException extends Exception {

  public final Status status;

  public ApiException(Status status) {
    // A null status message leaves an empty tail, for example status code 8 gives "8: ".
    super(status.a + ": " + (status.b == null ? "" : status.b));
    this.status = status;
  }
}
