// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.EnqueueAction.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's enqueue action (only the constant the code uses):
 * a download enqueued again under the same id cancels the running one and its file is written anew.
 */
public enum EnqueueAction {
    REPLACE_EXISTING
}
