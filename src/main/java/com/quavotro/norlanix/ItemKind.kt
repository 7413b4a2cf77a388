/*
 * Kinds of shareable item; grid tiles give VIDEO a size badge.
 */
package com.quavotro.norlanix

enum class ItemKind { APP, IMAGE, VIDEO, AUDIO, DOCUMENT }
