// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.a.c_2.
package com.tonyodev.a;

/**
 * Stand-in for the Fetch download library's download block (a part of a download); the code only
 * passes it around, so it has no members.
 */
public class c_2 {
}
