package plugins;

/**
 * Stand-in for what the Flutter engine hands a plugin when it attaches (a host's API, not served).
 */
public class FlutterPluginBinding {
}
