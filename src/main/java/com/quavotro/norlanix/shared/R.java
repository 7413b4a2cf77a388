package com.quavotro.norlanix.shared;

public final class R {

    private R() {
    }
}
