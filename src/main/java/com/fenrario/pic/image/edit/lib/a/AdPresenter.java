/*
 * Single hook for showing an ad and then running a given callback.
 */
package com.fenrario.pic.image.edit.lib.a;

public interface AdPresenter {
    void showAd(Runnable callback);
}
