/*
 * Models one bottle as a stack of colour blocks, with a fill height checked against its capacity.
 * putColor pushes onto the head of colorStack, so the first element is the top block, and raises
 * height by the amount it accepts.
 */
package com.zd.watersort.bean;

import java.util.LinkedList;

public class Container {
    public int capacity;

    public LinkedList<ColorBlock> colorStack;

    public int height;

    public Container() {
        colorStack = new LinkedList<>();
    }

    public Container(int capacity, LinkedList<ColorBlock> colorStack, int height) {
        this.capacity = capacity;
        this.colorStack = colorStack;
        this.height = height;
    }

    public Container(int capacity) {
        this.capacity = capacity;
        this.colorStack = new LinkedList<>();
        this.height = 0;
    }

    /**
     * Returns -1 when already full, 0 when the whole block fits, and otherwise the amount left
     * over. Example: capacity 4, height 3, size 2 gives space 1, so a size-1 block is pushed,
     * height becomes 4 and 1 is returned.
     */
    public int putColor(ColorBlock colorBlock) {
        if (height >= capacity) {
            System.out.println("Container is full.");
            return -1;
        }

        // A block exactly equal to the free space takes the else branch and returns 0.
        if (colorBlock.size > (capacity - height)) {
            int space = capacity - height;
            colorStack.push(new ColorBlock(colorBlock.color, space, 0));
            height = capacity;
            System.out.println("pour other in");
            // amount that did not fit
            return colorBlock.size - space;
        } else {
            colorStack.push(colorBlock);
            height += colorBlock.size;
            System.out.println("pour all in");
            return 0;
        }
    }

    @Override
    public Container clone() {
        // Cloned blocks are appended head to tail, so the copy keeps the top block first.
        LinkedList<ColorBlock> newColorStack = new LinkedList<>();
        for (ColorBlock colorBlock : colorStack) {
            newColorStack.add(colorBlock.clone());
        }

        return new Container(capacity, newColorStack, height);
    }
}
