// Stand-in for the Crashlytics crash-report kit (a crash-report service, not available here): it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
