/*
 * Root composable that shows the selection screen inside MaterialTheme.
 */
package com.quavotro.norlanix

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun App() {
    MaterialTheme {
        SelectionScreen()
    }
}
