// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2core.Func.
package com.tonyodev.fetch2core;

/**
 * Stand-in for the Fetch download library's callback function: call(value) receives one result.
 */
public interface Func<T> {
    void call(T value);
}
