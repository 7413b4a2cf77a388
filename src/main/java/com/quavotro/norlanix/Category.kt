/*
 * Immutable pair of a title and an ItemKind, compared and hashed by value.
 */
package com.quavotro.norlanix

internal data class Category(val title: String, val kind: ItemKind)
