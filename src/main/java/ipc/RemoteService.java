package ipc;

import android.os.IInterface;

/** Interface of a service that is reached through a Binder. */
public interface RemoteService extends IInterface {}
