package com.quadeza.campusmap.app.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.quadeza.campusmap.R;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * This class handles application security
 *
 */
public class SecurityHandler {
    private Context mContext;
    private LicenseVerifier mLicensingVerifier;
    private Handler mLicensingHandler;
    /**
     * Only allow sets this; a new instance starts false, so after a skipped check the next save
     * stores false.
     */
    private boolean isVerified;

    public SecurityHandler (Context context) {
        mContext = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        // A saved true skips the check entirely, leaving mLicensingVerifier null so onDestroy does
        // nothing.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(mContext.getResources().getString(R.string.security_handler_key))) {
            // Generate a salt for in-app verification using a random number generator
            byte[] salt = new byte[20];
            // getLong reads the first eight bytes, so the source must hold at least eight or a
            // BufferUnderflowException is thrown.
            ByteBuffer id = ByteBuffer.wrap(Settings.Secure.ANDROID_ID.getBytes());
            Random random = new Random(id.getLong());
            random.nextBytes(salt);

            // License Check Object Creation
            mLicensingVerifier = new LicenseVerifier(mContext, new ServerManagedPolicy(mContext,
                    new AESObfuscator(salt, mContext.getPackageName(),Settings.Secure.ANDROID_ID)),
                    mContext.getResources().getString(R.string.public_license_key));
            Log.i("Acme.Security", "Verifying authenticity...");
            // Created on the thread calling onCreate; dontAllow posts here so the redirect runs on
            // that thread, not the callback's.
            mLicensingHandler = new Handler();
            // Returns at once; the outcome comes later through allow, dontAllow or
            // applicationError.
            mLicensingVerifier.verify();
        }
    }

    public void onSaveInstanceState(Bundle saveInstanceState) {
        saveInstanceState.putBoolean(mContext.getResources().getString(R.string.security_handler_key), isVerified);
    }

    public void onDestroy() {
        if (mLicensingVerifier != null) {
            mLicensingVerifier.onDestroy();
        }
    }

    private class LicenseVerifier extends LicenseChecker implements LicenseCheckerCallback {
        Context mContext;

        public LicenseVerifier(Context context, Policy policy, String key) {
            super(context, policy, key);
            mContext = context;
        }

        public void verify() {
            checkAccess(this);
        }

        @Override
        public void allow(int reason) {
            isVerified = true;
        }

        @Override
        public void dontAllow(int reason) {
            // RETRY marks a temporary failure, so no redirect or kill happens for it.
            if (reason != Policy.RETRY) {
                mLicensingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Acme.Security", "Unauthorized access to this app. Redirecting to marketplace.");
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                        }
                        catch (ActivityNotFoundException ex) {
                            // Reached only when no activity handles the market scheme, so the
                            // browser URL is used instead.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                        }
                        finally {
                            // Terminate the app
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
            }
        }

        @Override
        public void applicationError(int errorCode) {
        }
    }
}
