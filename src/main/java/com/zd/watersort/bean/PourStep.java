/*
 * Records one pour: source index from, target index to, and the block moved. clone rebuilds the
 * step with a cloned block, so colorBlock must be non-null when clone is called.
 */
package com.zd.watersort.bean;

public class PourStep {
    public int from;
    public int to;
    public ColorBlock colorBlock;

    public PourStep(){

    }

    public PourStep(int from, int to, ColorBlock colorBlock) {
        this.from = from;
        this.to = to;
        this.colorBlock = colorBlock;
    }

    @Override
    public String toString() {
        return "PourStep{" +
                "from=" + from +
                ", to=" + to +
                ", colorBlock=" + colorBlock +
                '}';
    }

    @Override
    protected PourStep clone() {
        return new PourStep(from, to, colorBlock.clone());
    }
}
