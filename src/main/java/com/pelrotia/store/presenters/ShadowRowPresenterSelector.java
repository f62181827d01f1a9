/*
 * Gives every row, whatever its class, one shared ListRowPresenter, so each row is drawn as a
 * horizontal list of cards. The item is never inspected.
 */
package com.pelrotia.store.presenters;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Presents the browse screen's card rows.
 */
public class ShadowRowPresenterSelector extends PresenterSelector {

    private final ListRowPresenter mListRowPresenter = new ListRowPresenter();

    @Override
    public Presenter getPresenter(Object item) {
        return mListRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{mListRowPresenter};
    }
}
