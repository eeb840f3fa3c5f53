/*
 * Declares what a client offers: connecting with ClientSettings and a Set, disconnecting,
 * reporting version, scopes and available features, and accepting an account name,
 * ConnectionCallbacks and a SigningListener.
 */
package connection;

import java.util.Set;

import app.deviceids.DeviceFeature;

import apk.signing.SigningListener;

import client.ClientSettings;
import client.ConnectionCallbacks;

public interface GmsClient {
  void checkAvailability();

  boolean isConnected();

  void connect(ClientSettings keepClientAlive, Set orNull);

  void disconnectClient();

  int getVersion();

  String getStartServiceAction();

  Set getScopes();

  DeviceFeature[] getAvailableFeatures();

  boolean requiresSignIn();

  boolean requiresAccount();

  void setAccountName(String accountName);

  void setCallback(ConnectionCallbacks callback);

  void setListener(SigningListener listener);
}
