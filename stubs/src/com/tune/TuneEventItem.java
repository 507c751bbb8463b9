/*
 * Stand-in for the Tune SDK's event item (an attribution service, not rebuilt here).
 */
package com.tune;

public class TuneEventItem {
    private final String name;
    private String attribute1;

    public TuneEventItem(String name) {
        this.name = name;
    }

    public TuneEventItem withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }

    @Override
    public String toString() {
        return name + ":" + attribute1;
    }
}
