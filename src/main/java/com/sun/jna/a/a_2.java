/*
 * Declares an abstract class that extends z and adds no members of its own.
 */
package com.sun.jna.a;

import com.sun.jna.z;

public abstract class a_2 extends z {
}
