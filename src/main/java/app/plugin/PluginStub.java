package app.plugin;

import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

/** {@link FlutterPlugin} that does nothing when attached to or detached from an engine. */
public class PluginStub implements FlutterPlugin {
  /**
   * Both callbacks are no-ops; nothing is registered, so detaching needs no cleanup.
   */
  @Override
  public final void onAttachedToEngine(FlutterPluginBinding binding) {
    return;
  }

  @Override
  public final void onDetachedFromEngine(FlutterPluginBinding binding) {
    return;
  }
}
