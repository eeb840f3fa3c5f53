/*
 * Abstract Binder base that is also a RemoteService.
 */
package ipc;

import android.os.Binder;

public abstract class Stub extends Binder implements RemoteService {
  public static final int TRANSACTION_CODE = 0;
}
