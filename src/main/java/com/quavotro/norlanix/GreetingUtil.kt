/*
 * Formats a greeting: sayHello("World") returns "Hello, World!".
 */
package com.quavotro.norlanix

fun sayHello(to: String): String {
    return "Hello, $to!"
}
