/*
 * Routes a tap on a notification to the right screen, then closes itself. It looks at the first
 * task reported by ActivityManager and brings forward the login screen or the main screen if one
 * of them is that task's base. Otherwise it opens the launch screen. Only the main screen receives
 * the notification's String extras. If no task is reported, nothing is started and this activity
 * is not finished.
 */
package com.dalterel.babydating.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.utils.MyContextWrapper;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when there is no intent or it carries no extras, and the forwarding loop
        // below then does nothing.
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The list holds at most 10 tasks, most recent first. On newer Android versions it covers
        // only this app's own tasks.
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);

        // The break at the end of the body means only the first task decides where to go.
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (task.baseActivity.getClassName().equals(LoginRegisterActivity.class.getName())) {
                Intent loginRegisterIntent = new Intent(this, LoginRegisterActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an instance that is already in the stack,
                // removing the activities above it and delivering the intent to that instance,
                // rather than creating a new one.
                loginRegisterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loginRegisterIntent);

                finish();
            } else if (task.baseActivity.getClassName().equals(MainActivity.class.getName())) {
                Intent mainIntent = new Intent(this, MainActivity.class);

                // Forward the notification's string extras to the main screen
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        // Values that are not Strings, such as numbers or nested bundles, are
                        // dropped.
                        if (bundle.get(key) instanceof String) {
                            mainIntent.putExtra(key, bundle.getString(key));
                        }
                    }
                }

                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);

                finish();
            } else {
                Intent launchIntent = new Intent(this, LaunchActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(launchIntent);

                finish();
            }
            break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with the stored language. This relies on MyApplication.onCreate having
        // already set the instance.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }
}
