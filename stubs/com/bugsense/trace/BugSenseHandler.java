/*
 * Stand-in for the BugSense crash-report SDK, which no registry here serves: it keeps the calls
 * that PhoneListenerAlter makes and reports nothing anywhere.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void startSession(Context context) {
    }

    public static void closeSession(Context context) {
    }
}
