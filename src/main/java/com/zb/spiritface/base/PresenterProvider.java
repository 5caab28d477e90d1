package com.zb.spiritface.base;

/**
 * Implemented by screens; BaseActivity asks for the presenter once in onCreate.
 */
public interface PresenterProvider {
    /**
     * Returns the screen's presenter, or null when the screen has none.
     */
    BasePresenter createPresenter();
}
