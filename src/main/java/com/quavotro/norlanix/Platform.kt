/*
 * A minimal platform abstraction that exposes only a readable name.
 */
package com.quavotro.norlanix

interface Platform {
    val name: String
}
