package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar. There is no push server here: register makes
 * a registration id itself (a random UUID plus a hash of the package and sender ids) and hands it
 * to the app the way the push service would, as a REGISTRATION intent delivered to the app's own
 * GCMBroadcastReceiver (found through the package manager), which starts the app's
 * GCMBaseIntentService; that service keeps the id (getRegistrationId reads it back) and calls
 * onRegistered. Without sender ids the intent carries the error "INVALID_SENDER" instead.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("GCM needs API level 8, this is " + Build.VERSION.SDK_INT);
        }
    }

    /** Throws IllegalStateException unless the package has a receiver for REGISTRATION intents. */
    public static void checkManifest(Context context) {
        if (registrationReceivers(context).isEmpty()) {
            throw new IllegalStateException("no receiver for " + ACTION_REGISTRATION + " in " + context.getPackageName());
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        if (senderIds == null || senderIds.length == 0) {
            intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
        } else {
            String hash = Integer.toHexString((context.getPackageName() + Arrays.toString(senderIds)).hashCode());
            intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "") + hash);
        }
        for (ResolveInfo info : registrationReceivers(context)) {
            String name = info.activityInfo.name;
            if (name.startsWith(".")) {
                name = context.getPackageName() + name;
            }
            try {
                Object receiver = Class.forName(name).newInstance();
                if (receiver instanceof GCMBroadcastReceiver) {
                    ((BroadcastReceiver) receiver).onReceive(context, new Intent(intent));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot deliver to " + name, e);
            }
        }
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static List<ResolveInfo> registrationReceivers(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        return context.getPackageManager().queryBroadcastReceivers(intent, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
