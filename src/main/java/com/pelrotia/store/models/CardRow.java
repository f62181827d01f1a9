package com.pelrotia.store.models;

import java.util.List;

/**
 * A browse row: type 1 is a section header, 2 a divider, anything else a row of cards.
 */
public class CardRow {

    private int type;
    private String title;
    private List<Apps> cards;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<Apps> getCards() {
        return cards;
    }
}
