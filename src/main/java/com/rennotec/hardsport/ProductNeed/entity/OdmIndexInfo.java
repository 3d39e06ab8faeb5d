/*
 * Pairs an index with a hex stamp. Both public fields stay writable after construction, and
 * nothing checks either value.
 */
package com.rennotec.hardsport.ProductNeed.entity;

/**
 * One entry of the band's exercise list: the index the detail request sends and the start time
 * stamp as the band's hex.
 */
public class OdmIndexInfo {
    public int index;
    public String stamp;

    public OdmIndexInfo(int index, String stamp) {
        this.index = index;
        this.stamp = stamp;
    }
}
