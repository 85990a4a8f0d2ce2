// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.a.n.
package com.tonyodev.a;

/**
 * Stand-in for the Fetch download library's callback function: a(value) receives one result.
 */
public interface n<T> {
    void a(T value);
}
