// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.Priority.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's request priority (only the constant the code uses;
 * the stand-in runs requests in enqueue order).
 */
public enum Priority {
    HIGH
}
