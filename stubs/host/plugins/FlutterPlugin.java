package plugins;

/**
 * Stand-in for the Flutter engine's plugin interface (a host's API, not served).
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
