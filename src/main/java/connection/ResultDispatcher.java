/*
 * Wraps a DeviceIdentifiers; MAIN is built once, when the class is initialized, from a
 * DeviceIdentifiers made with 21 and the main Looper.
 */
package connection;

import android.os.Looper;

import app.device.DeviceIdentifiers;

public final class ResultDispatcher {

  public final DeviceIdentifiers dispatcher;
  public static final ResultDispatcher MAIN;

  static {
    final DeviceIdentifiers deviceIdentifiers = new DeviceIdentifiers(21);
    final Looper mainLooper = Looper.getMainLooper();
    MAIN =
        new ResultDispatcher(
            deviceIdentifiers,
            mainLooper

            );
  }

  public ResultDispatcher(DeviceIdentifiers deviceIdentifiers, Looper mainLooper) {
    this.dispatcher = deviceIdentifiers;
  }
}
