/*
 * Enumerates icon names the interface uses, such as SEND and WIFI.
 */
package com.quavotro.norlanix

enum class Glyph {
    SEND, RECEIVE, APPS, PHOTO, VIDEO, MUSIC, DOC,
    QR, FLASH, BACK, CHECK, REFRESH, CLOSE, WIFI, FOLDER, PHONE, ARROW_RIGHT, PLUS, SELECT_ALL,
}
