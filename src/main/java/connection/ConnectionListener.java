package connection;

/** Receives connection state changes. */
public interface ConnectionListener {

  /**
   * Counterpart of onConnectionSuspended; carries no detail about the connection.
   */
  void onConnected();

  /**
   * @param cause code for why the connection was suspended.
   */
  void onConnectionSuspended(int cause);
}
