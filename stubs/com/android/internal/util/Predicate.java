/*
 * Stand-in for the hidden platform interface com.android.internal.util.Predicate, which Fresco
 * 0.14.1 calls and which SDK 35's android-all no longer has. Test source root only.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
