/*
 * Single-method listener that receives one value of type T.
 */
package com.ld.technology.station.dynamic;

public interface OnReturnValue<T> {
    void onValue(T value);
}
