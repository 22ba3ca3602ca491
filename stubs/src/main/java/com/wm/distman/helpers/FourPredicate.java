/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.helpers;

@FunctionalInterface
public interface FourPredicate<A, B, C, D>
{
	boolean test(A a, B b, C c, D d);
}
