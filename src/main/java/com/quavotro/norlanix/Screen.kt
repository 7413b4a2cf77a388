package com.quavotro.norlanix

// Écrans de l'application
enum class Screen { SPLASH, HOME, SELECT, SCAN, SENDING, RECEIVE }
