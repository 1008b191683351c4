/*
 * A callback whose only method, success, takes no arguments.
 */
package com.zd.watersort.util;

public interface PaySuccessListener {
    void success();
}
