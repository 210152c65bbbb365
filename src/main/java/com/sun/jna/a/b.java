/*
 * Final class extending a_2 with no members, so nothing can subclass it further.
 */
package com.sun.jna.a;

public final class b extends a_2 {
}
