/*
 * Declares an empty public class; it holds no fields or methods.
 */
package com.pelbeza.onesutherland.gallery;

public class Album {
}
