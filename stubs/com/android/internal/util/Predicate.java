/*
 * Stand-in for a hidden interface of the Android platform: ACRA 4.9.2 links against it, and the
 * Android 15 classes that Robolectric runs on no longer ship it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
