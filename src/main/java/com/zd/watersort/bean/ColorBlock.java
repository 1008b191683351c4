package com.zd.watersort.bean;

/**
 * One run of a single colour inside a tube: size in units, type 0 visible, 1 hidden.
 */
public class ColorBlock {
    public int color;
    public int size;
    public int type;

    public ColorBlock() {
    }

    public ColorBlock(int color, int size, int type) {
        this.color = color;
        this.size = size;
        this.type = type;
    }

    @Override
    public ColorBlock clone() {
        // All three fields are ints, so this copy shares nothing with the original.
        return new ColorBlock(color, size, type);
    }

    @Override
    public String toString() {
        return "ColorBlock{color=" + color + ", size=" + size + ", type=" + type + '}';
    }
}
