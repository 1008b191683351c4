package com.zd.watersort.util;

/** The tubes' hit boxes: a plain LClickListener, the screens play their own sound. */
public class ContainerClickListener extends LClickListener {
}
