// Stand-in for the Facebook SDK's event logger (a sign-in service, not available here): it logs nothing.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        FacebookSdk.setApplicationContext(application);
    }
}
