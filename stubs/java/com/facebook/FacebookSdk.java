// Stand-in for the Facebook SDK (a sign-in service, not available here). The application context is
// the one AppEventsLogger.activateApp was given, as the real SDK initialises itself at start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
