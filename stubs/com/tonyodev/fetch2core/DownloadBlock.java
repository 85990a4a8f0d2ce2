// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2core.DownloadBlock.
package com.tonyodev.fetch2core;

/**
 * Stand-in for the Fetch download library's download block (a part of a download); the code only
 * passes it around, so it has no members.
 */
public class DownloadBlock {
}
