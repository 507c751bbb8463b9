/*
 * Stand-in for the Tune SDK's event (an attribution service, not rebuilt here).
 */
package com.tune;

import java.util.List;

/**
 * Keeps only name, attribute1 and items, unlike Tune's own event class, which also takes revenue.
 */
public class TuneEvent {
    private final String name;
    private String attribute1;
    private List<TuneEventItem> items;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withAttribute1(String attribute1) {
        this.attribute1 = attribute1;
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        this.items = items;
        return this;
    }

    @Override
    public String toString() {
        return name + " attribute1=" + attribute1 + " items=" + items;
    }
}
