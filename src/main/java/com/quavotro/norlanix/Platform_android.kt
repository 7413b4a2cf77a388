/*
 * The Android getPlatform, which builds a new AndroidPlatform on each call.
 */
package com.quavotro.norlanix

fun getPlatform(): Platform = AndroidPlatform()
