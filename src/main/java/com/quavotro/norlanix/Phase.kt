/*
 * Enumerates five phases: idle, connecting, running, and the end states done and failed.
 */
package com.quavotro.norlanix

enum class Phase { IDLE, CONNECTING, RUNNING, DONE, FAILED }
