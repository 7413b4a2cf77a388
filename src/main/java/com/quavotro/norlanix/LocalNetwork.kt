/*
 * Collects every site-local IPv4 address with its interface name, then picks one by interface-name
 * prefix; returns null when nothing qualifies.
 */
package com.quavotro.norlanix

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Finds the device's site-local IPv4 address, preferring Wi-Fi/hotspot
 * interfaces in the order of the prefix list, else the first one found.
 */
object LocalNetwork {
    fun findLocalIp(): String? {
        val candidates = mutableListOf<Pair<String, String>>()
        val interfaces = runCatching { NetworkInterface.getNetworkInterfaces() }.getOrNull() ?: return null
        for (iface in interfaces) {
            // Interfaces that are down, are loopback, or throw when queried are skipped.
            if (!runCatching { iface.isUp && !iface.isLoopback }.getOrDefault(false)) continue
            for (addr in iface.inetAddresses) {
                if (addr !is Inet4Address) continue
                if (!addr.isSiteLocalAddress) continue
                val ip = addr.hostAddress ?: continue
                candidates.add(iface.name to ip)
            }
        }
        return listOf("wlan", "swlan", "ap", "softap", "p2p").firstNotNullOfOrNull { prefix ->
            candidates.firstOrNull { it.first.startsWith(prefix) }?.second
        } ?: candidates.firstOrNull()?.second
    }
}
