/*
 * Presenter for editing a Request. It holds the one Request being edited, changes its fields as
 * the view reports input, and pushes each change back to the view. initData or
 * restoreInstanceState must supply the Request before other calls, since nearly every method
 * dereferences mRequest. save sends the Request through NetWorkHelper and, when the server returns
 * a zero errorCode, broadcasts the server's copy on EventBus and closes the view.
 */
package com.dalterel.babydating.app.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRequestPresenter implements EditRequestContract.Presenter {
    private EditRequestContract.View mView;
    /**
     * The single Request that every setter changes in place; the same object is handed to the view
     * and sent by save, so each edit is visible to both.
     */
    private Request mRequest;

    /**
     * Read only by setTitle to resolve a string resource; it stays null if the constructor
     * receives null.
     */
    private Context mContext;

    /**
     * Registers itself with the view through setPresenter so the view can call back; a null view
     * or context leaves the matching field unset.
     */
    public EditRequestPresenter(@NonNull EditRequestContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(Request request) {
        this.mRequest = request;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Uses the same "request" key that restoreInstanceState reads, so the parcelled Request
        // survives recreation.
        outState.putParcelable("request", mRequest);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle keeps whatever initData set.
        if (savedInstanceState != null) {
            mRequest = savedInstanceState.getParcelable("request");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.edit_title_request));
    }

    @Override
    public void setViews() {
        mView.setViews(mRequest);
    }

    @Override
    public void updateViews() {
        mView.updateViews(mRequest);
    }

    @Override
    public void updateTitle(String title) {
        mRequest.name = title;

        mView.updateViews(mRequest);
    }

    @Override
    public void clickEndDatetime() {
        mView.popUpSelectEndDatetimeDialog(mRequest);
    }

    @Override
    public void updateEndDatetime(long datetime) {
        mRequest.endDatetime = datetime;

        mView.updateViews(mRequest);
    }

    @Override
    public boolean isEndDatetimeBeforeNow() {
        // endDatetime is compared in seconds, so the current milliseconds are divided by 1000
        // first; 1,500,000 ms becomes 1,500 s, and an endDatetime of 1,499 counts as before now.
        return mRequest.endDatetime < (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    @Override
    public void clickDistrict() {
        mView.gotoDistrictPage(mRequest);
    }

    @Override
    public void clickType(int position) {
        // Stores the id of the Option at that position in the application's type list, not the
        // position itself; position 2 yields the third option's id.
        mRequest.type = ((Option) MyApplication.getInstance().getTypes().get(position)).id;

        mView.updateViews(mRequest);
    }

    @Override
    public void updateAbout(String about) {
        mRequest.about = about;

        mView.updateViews(mRequest);
    }

    @Override
    public void addPhotos(List<String> paths) {
        // Appends one new Photo per path to the existing photos, where updatePhotos replaces the
        // whole list; both refresh only the photo adapter.
        for (String path : paths) {
            Photo photo = new Photo(path);
            mRequest.photos.add(photo);
        }
        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void updatePhotos(List<Photo> photos) {
        mRequest.photos.clear();
        mRequest.photos.addAll(photos);

        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void save() {
        // The progress dialog is shown before the background step hands mRequest to editRequest;
        // the callback below hides it, not the task.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                NetWorkHelper.getInstance().editRequest(mRequest, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.hideProgressDialog();

                        // A transport failure is reported with the network-error status and an
                        // empty message.
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            JSONObject status = json.getJSONObject("status");
                            int errorCode = status.getInt("errorCode");
                            // A nonzero errorCode means the server refused the edit; its errorMsg
                            // is shown and the view stays open.
                            if (errorCode != 0) {
                                String errorMsg = status.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            } else {
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                // "data" is read as a string and parsed again into a Gson object.
                                JsonObject data = parser.parse(json.getString("data")).getAsJsonObject();

                                // A returned access_token replaces the stored one; without it the
                                // stored token is unchanged.
                                if (data.has("access_token")) {
                                    String ACCESS_TOKEN = data.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(ACCESS_TOKEN);
                                }

                                JsonObject jsonRequest = data.get("request").getAsJsonObject();
                                Request request = gson.fromJson(jsonRequest, Request.class);

                                // Broadcasts the server's version of the Request with
                                // ACTION_UPDATE so subscribers can refresh, then closes the edit
                                // view.
                                EventBus.getDefault().post(new RequestEvent(request, Constants.ACTION_UPDATE));

                                mView.destroy();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is shown as a network error with an empty message.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            // Runs on every outcome of onResponse, including success after
                            // destroy.
                            mView.hideProgressDialog();
                        }

                    }
                });
                return null;
            }
        }.execute();
    }
}
