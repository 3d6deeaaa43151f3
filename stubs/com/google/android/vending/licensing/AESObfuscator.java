/*
 * Stand-in for Play licensing's AESObfuscator, which obfuscates the answers a policy keeps. The
 * policy stand-in keeps none, so there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
