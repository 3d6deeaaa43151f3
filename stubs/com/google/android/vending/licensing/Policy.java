/*
 * Stand-in for Play licensing's Policy, which needs Google Play on a device: the answers a licence
 * check gives.
 */
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
