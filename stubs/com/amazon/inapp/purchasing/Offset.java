// Stand-in for Amazon in-app purchasing v1: a position in the list of purchase updates.
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset();

    private Offset() {
    }
}
