/*
 * Builds a new Request from the request-creation screen and sends it to the server. Either
 * initData or restoreInstanceState must set mRequest before any other method runs. Each field
 * setter changes mRequest and asks the view to redraw, while photo changes only refresh the photo
 * list. The create method shows a progress dialog and passes mRequest to NetWorkHelper. On success
 * it stores any new token, announces the request and opens its page; otherwise it shows an error.
 */
package com.dalterel.babydating.app.create;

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

public class CreateRequestPresenter implements CreateRequestContract.Presenter {

    private CreateRequestContract.View mView;
    private Context mContext;

    private Request mRequest;

    public CreateRequestPresenter(@NonNull CreateRequestContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        // setTitle reads a string from mContext, so a non-null context is needed here.
        if (context != null) {
            mContext = context;
        }
    }

    public void initData() {
        mRequest = new Request();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("request", mRequest);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getParcelable returns null if the key is absent, and this replaces any Request set
            // by initData.
            mRequest = savedInstanceState.getParcelable("request");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.create_title_request));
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
    public void updateEndDatetime(long timestamp) {
        mRequest.endDatetime = timestamp;
        mView.updateViews(mRequest);
    }

    @Override
    public boolean isEndDatetimeBeforeNow() {
        // endDatetime is compared in seconds. The current time in milliseconds is divided by 1000
        // with integer division, so 5,999 ms becomes 5: an end time of 5 is not before now, while
        // 4 is.
        return (mRequest.endDatetime < Calendar.getInstance().getTimeInMillis() / 1000L);
    }

    @Override
    public void clickDistrict() {
        mView.gotoDistrictPage(mRequest);
    }

    @Override
    public void clickType(int position) {
        // The position indexes the application's shared type list directly, so it must follow that
        // list's order; an index out of range throws IndexOutOfBoundsException.
        Option type = MyApplication.getInstance().getTypes().get(position);
        mRequest.type = type.id;
        mView.updateViews(mRequest);
    }

    @Override
    public void updateAbout(String about) {
        mRequest.about = about;
        mView.updateViews(mRequest);
    }

    @Override
    public void addPhotos(List<String> pictureFiles) {
        for (String filename : pictureFiles) {
            // Appends rather than replaces, so photos already chosen stay ahead of the new ones.
            mRequest.photos.add(new Photo(filename));
        }
        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void updatePhotos(List<Photo> photos) {
        // Clears and refills the same list object instead of swapping it for another.
        mRequest.photos.clear();
        mRequest.photos.addAll(photos);
        mView.notifyPhotoRecyclerViewAdapter();
    }

    @Override
    public void create() {

        // onPreExecute runs on the main thread before doInBackground, so the dialog is up before
        // the request is handed to NetWorkHelper.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mView.showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // doInBackground returns null once createRequest returns; the outcome reaches this
                // code only through the Callback.
                NetWorkHelper.getInstance().createRequest(mRequest, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed call hides the dialog and shows a network error with an empty
                        // message.
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            JSONObject jsonStatus = json.getJSONObject("status");
                            int errorCode = jsonStatus.getInt("errorCode");

                            // The server signals success with errorCode 0 under status; any other
                            // code is shown together with the server's errorMsg.
                            if (errorCode != 0) {
                                String errorMsg = jsonStatus.getString("errorMsg");
                                mView.showErrorMessage(errorCode, errorMsg);
                            }

                            else {
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                // The data value is taken as JSON text and parsed again into a
                                // Gson tree, so Gson can map its request member.
                                JsonObject obj = parser.parse(json.getString("data")).getAsJsonObject();
                                // A reply may carry a new access token; when present, it is stored
                                // before the request is announced.
                                if (obj.has("access_token")) {
                                    String accessToken = obj.get("access_token").getAsString();
                                    MyApplication.getInstance().setAccessToken(accessToken);
                                }
                                Request request = gson.fromJson(obj.get("request").getAsJsonObject(), Request.class);
                                // Subscribers learn of the new request through an ACTION_ADD event
                                // on the default EventBus before this screen moves to the request
                                // page.
                                EventBus.getDefault().post(new RequestEvent(request, Constants.ACTION_ADD));
                                mView.gotoRequestPage(request);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or missing keys are reported as a network error with
                            // no message.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            // Runs after success, a server error code, or a JSONException.
                            mView.hideProgressDialog();
                        }
                    }
                });

                return null;
            }
        }.execute();
    }
}
