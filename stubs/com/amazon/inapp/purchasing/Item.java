// Stand-in for Amazon in-app purchasing v1: an item offered by the store.
package com.amazon.inapp.purchasing;

public final class Item {
    private final String price;
    private final String title;
    private final String description;

    Item(String price, String title, String description) {
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
