/*
 * Declares attach, detach and release calls for a renderer listener.
 */
package engine.keymap;

import io.flutter.embedding.engine.renderer.e_2;

public interface RendererListener {
    void attachToRenderer(e_2 renderer);

    void onDetach();

    void release();
}
