/*
 * Unchecked exception that records one DeviceFeature and builds its message from it.
 */
package connection;

import app.deviceids.DeviceFeature;

public final class MissingFeatureException extends UnsupportedOperationException {
  public final DeviceFeature feature;

  public MissingFeatureException(DeviceFeature feature) {
    this.feature = feature;
  }

  @Override
  public final String getMessage() {
    // String.valueOf turns a null feature into "null", so the message reads "Missing null".
    return "Missing ".concat(String.valueOf(this.feature));
  }
}
