package ipc;

import android.os.IBinder;

/** {@link RemoteService} backed by a remote {@link IBinder}. */
public final class BinderProxy implements RemoteService {
  /**
   * Returned as-is by asBinder; null until assigned.
   */
  public IBinder remote;

  @Override
  public IBinder asBinder() {
    return remote;
  }
}
