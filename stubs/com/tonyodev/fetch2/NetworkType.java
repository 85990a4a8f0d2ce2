// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.NetworkType.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's allowed network type (only the constant the code
 * uses: any network).
 */
public enum NetworkType {
    ALL
}
