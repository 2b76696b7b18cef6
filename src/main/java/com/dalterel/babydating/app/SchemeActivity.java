package com.dalterel.babydating.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.MyContextWrapper;
import com.dalterel.babydating.utils.StringUtils;

import java.util.List;

/**
 * Opens the event, request or group screen named by a deep link, then finishes itself.
 */
public class SchemeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            if (data != null && data.getScheme() != null) {
                String type = "";
                String id = "";
                // Custom scheme carries type and id as query parameters, web links as path segments
                switch (data.getScheme()) {
                    case "babydating":
                        // getQueryParameter returns null for a missing parameter, and the check
                        // below treats null and empty alike.
                        type = data.getQueryParameter("type");
                        id = data.getQueryParameter("id");
                        break;
                    case "https":
                        // For https links the first two path segments are type and id, so a path
                        // "/events/42" gives type "events" and id "42". A shorter path leaves both
                        // empty.
                        List<String> pathSegments = data.getPathSegments();
                        if (pathSegments.size() >= 2) {
                            type = pathSegments.get(0);
                            id = pathSegments.get(1);
                        }
                        break;
                    default:
                        finish();
                        break;
                }
                // An unknown scheme has already called finish. Its type and id stay empty, so this
                // block is skipped.
                if (!StringUtils.isNullOrEmpty(type) && !StringUtils.isNullOrEmpty(id)) {
                    try {
                        switch (type) {
                            case "event":
                            // Singular and plural forms are accepted for events and requests; group
                            // links use "group_detail" or, as shared, "groups".
                            case "events":
                                // Integer.valueOf throws NumberFormatException for an id that is
                                // not a decimal integer.
                                gotoEventPage(Integer.valueOf(id));
                                break;
                            case "request":
                            case "requests":
                                gotoRequestPage(new Request(Integer.valueOf(id)));
                                break;
                            case "group_detail":
                            case "groups":
                                gotoGroupPage(new Group(Integer.valueOf(id)));
                                break;
                            default:
                                finish();
                                break;
                        }
                    } catch (NumberFormatException e) {
                        // An id that is not a decimal int opens nothing.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the saved app language, which MyApplication has already loaded
        // before any activity is created.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    public void gotoEventPage(int eventId) {
        Intent intent = new Intent(this, EventActivity.class);
        intent.putExtra("eventId", eventId);
        startActivityForResult(intent, 10);

        finish();
    }

    public void gotoRequestPage(Request request) {
        Intent intent = new Intent(this, RequestActivity.class);
        intent.putExtra("request_id", request.id);
        startActivityForResult(intent, 11);

        finish();
    }

    public void gotoGroupPage(Group group) {
        Intent intent = new Intent(this, GroupActivity.class);
        intent.putExtra("group_id", group.id);
        startActivityForResult(intent, 13);

        finish();
    }
}
