/*
 * Hands every item the same presenter, which builds focusable image cards and fills their title
 * and version from an Apps item.
 */
package com.pelrotia.store.presenters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.pelrotia.store.models.Apps;

/**
 * Presents an app as an image card with its title and version.
 */
public class CardPresenterSelector extends PresenterSelector {

    private final Presenter mCardPresenter;

    public CardPresenterSelector(final Context context) {
        mCardPresenter = new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                ImageCardView cardView = new ImageCardView(context);
                // Focusable so that D-pad navigation can move onto the card.
                cardView.setFocusable(true);
                // Main image size in pixels, with a dark gray fill until something else is set.
                cardView.setMainImageDimensions(313, 176);
                cardView.setMainImage(new ColorDrawable(Color.DKGRAY));
                return new ViewHolder(cardView);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                // Items must be Apps; anything else fails with a ClassCastException.
                Apps app = (Apps) item;
                ImageCardView cardView = (ImageCardView) viewHolder.view;
                cardView.setTitleText(app.getTitle());
                cardView.setContentText(app.getVersion());
            }

            // Nothing is held per card, so unbinding has nothing to release.
            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
            }
        };
    }

    @Override
    public Presenter getPresenter(Object item) {
        // The item is ignored; every card shares this one presenter.
        return mCardPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{mCardPresenter};
    }
}
