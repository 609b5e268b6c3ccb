package com.belrevia.bto.lib.bluetooth;

/**
 * Resource holder class for the com.belrevia.bto.lib.bluetooth package.
 */
public final class R {
    private R() {
    }
}
