/*
 * When the display reports it is no longer shown, runs the stored callback and then passes itself
 * to c on the owner's current renderer, if one is set. onDisplayed does nothing. The callback runs
 * before the renderer check, so it fires even when the owner holds no renderer.
 */
package engine.keymap;

import display.UiDisplayListener;

import io.flutter.embedding.engine.renderer.e_2;

public final class RendererDisposeCallback implements UiDisplayListener {
    public final Runnable callback;
    public final RendererHost owner;

    public RendererDisposeCallback(RendererHost owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onDisplayed() {
    }

    @Override
    public final void onNoLongerDisplayed() {
        this.callback.run();
        e_2 renderer = this.owner.renderer;
        if (renderer != null) {
            renderer.c(this);
        }
    }
}
