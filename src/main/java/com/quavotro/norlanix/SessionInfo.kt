package com.quavotro.norlanix

// Contenu du QR de session
data class SessionInfo(val token: String, val host: String, val port: Int)
