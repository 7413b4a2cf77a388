/*
 * Builds a greeting by passing the current platform's name to sayHello.
 */
package com.quavotro.norlanix

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return sayHello(platform.name)
    }
}
