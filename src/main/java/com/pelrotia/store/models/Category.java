/*
 * Holds one category name, set at construction and read only through getName.
 */
package com.pelrotia.store.models;

public class Category {

    private String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
