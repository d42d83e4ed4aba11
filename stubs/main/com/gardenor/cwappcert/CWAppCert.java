/*
 * Stand-in for the maker's licence library (a licence server): it always refuses, so no device
 * here is certified.
 */
package com.gardenor.cwappcert;

public final class CWAppCert {
    private CWAppCert() {
    }

    public static boolean isCertifiedDevice() {
        return false;
    }
}
