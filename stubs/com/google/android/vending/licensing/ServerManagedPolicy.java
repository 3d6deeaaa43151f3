/*
 * Stand-in for Play licensing's ServerManagedPolicy. The licence server stand-in (LicenseChecker)
 * always refuses, so there is no answer to keep.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
