/*
 * Backs the detail screen for one request. It keeps the request id and a share flag, which survive
 * recreation through a Bundle, loads the request through NetWorkHelper and sends the results to
 * the view. Each server call reads the same JSON shape. A non-zero status.errorCode is shown with
 * its errorMsg. A zero code means the "data" payload is parsed and any access_token in it is
 * stored. Bookmarking changes the flag before the server answers and puts it back if the call
 * fails. A successful bookmark or delete posts a RequestEvent on EventBus. getRequest must fill
 * mRequest before most other actions, which read it directly.
 */
package com.dalterel.babydating.app.request;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.events.RequestEvent;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class RequestPresenter implements RequestContract.Presenter {

    private RequestContract.View mView;
    private Context mContext;

    /**
     * When true, setViews opens the share dialog as soon as the screen is built.
     */
    private boolean mIsShare;
    /**
     * Id sent to the server by getRequest, and persisted across recreation as "request_id".
     */
    private int mRequestId;
    /**
     * Stays null until getRequest returns a non-empty "requests" array; most actions below
     * dereference it without a check.
     */
    private Request mRequest;

    /**
     * Null arguments are skipped, not rejected. A null context leaves mContext null, and
     * shareOutApp needs it to load the share text resource.
     */
    public RequestPresenter(@NonNull RequestContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Sets up a fresh screen; after recreation, restoreInstanceState writes the same two fields
     * instead.
     */
    public void initData(boolean isShare, int requestId) {
        mIsShare = isShare;
        mRequestId = requestId;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreInstanceState.
        outState.putBoolean("is_share", mIsShare);
        outState.putInt("request_id", mRequestId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle means first creation, so the values from initData are kept.
        if (savedInstanceState != null) {
            // Bundle getters return false and 0 for missing keys, so a bundle without these
            // entries resets both fields.
            mIsShare = savedInstanceState.getBoolean("is_share");
            mRequestId = savedInstanceState.getInt("request_id");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        // mRequest may still be null here if getRequest has not yet completed.
        mView.setViews(mRequest);

        if (mIsShare) {
            mView.popUpShareDialog();
        }
    }

    @Override
    public void getRequest() {
        // Shows a progress dialog, then fetches the request by mRequestId; every outcome of the
        // callback hides it again.
        mView.showProgressDialog();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();

                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only malformed JSON or a missing key raises JSONException; that case is
                    // caught below and shown as a network error.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    // Zero means success; any other value is passed to the view along with the
                    // server's message.
                    int code = status.getInt("errorCode");

                    if (code != 0) {
                        String msg = status.getString("errorMsg");

                        mView.showErrorMessage(code, msg);
                    } else {
                        Gson gson = new Gson();
                        // "data" is read as a string and parsed again with Gson. Android's
                        // getString turns a nested object into its JSON text, so either form
                        // parses.
                        JsonObject object = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                        // Any successful reply may carry a new token; it is stored app-wide for
                        // later requests.
                        if (object.has("access_token")) {     // Update access token
                            String accessToken = object.get("access_token").getAsString();
                            MyApplication.getInstance().setAccessToken(accessToken);
                        }

                        // Only the first element is used. An empty array means no request came
                        // back, so the screen closes instead of showing empty views.
                        JsonArray requestArray = object.get("requests").getAsJsonArray();
                        if (requestArray.size() > 0) {
                            mRequest = gson.fromJson(requestArray.get(0).getAsJsonObject(), Request.class);

                            mView.updateViews(mRequest);
                        } else {
                            mView.destroy();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure gives the user the same message as a lost connection.
                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                } finally {
                    // Runs after success, server error and parse failure alike.
                    mView.hideProgressDialog();
                }
            }
        };

        // The callback runs later. mRequestId is 0 here if neither initData nor a restore set it.
        NetWorkHelper.getInstance().getRequest(mRequestId, callback);
    }

    @Override
    public void updateViews() {
        mView.updateViews(mRequest);
    }

    @Override
    public boolean isMine() {
        // Check Is My Post
        return mRequest != null && mRequest.userId == MyApplication.getInstance().getUser_2().id;
    }

    @Override
    public void bookmark() {
        // 1 - x swaps the two states: 0 becomes 1 and 1 becomes 0. Any other stored value would
        // not map to 0 or 1.
        mRequest.isBookmark = 1 - mRequest.isBookmark;
        // The view shows the new state at once, before the server confirms it.
        mView.updateViews(mRequest);

        // The branch follows the new value: 1 calls the bookmark endpoint, anything else calls the
        // unbookmark endpoint.
        if (mRequest.isBookmark == 1) {
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mView.hideProgressDialog();
                    // 0 is the value before this bookmark attempt.
                    revertBookmark(0);

                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject status = jsonObject.getJSONObject("status");
                        int code = status.getInt("errorCode");

                        if (code != 0) {
                            String msg = status.getString("errorMsg");
                            revertBookmark(0);

                            mView.showErrorMessage(code, msg);
                        } else {
                            Gson gson = new Gson();
                            JsonObject object = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (object.has("access_token")) {     // Update access token
                                String accessToken = object.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            Request request = gson.fromJson(object.get("request").getAsJsonObject(), Request.class);

                            // Two events go out in this order: ACTION_UPDATE with the server's
                            // copy of the request, then ACTION_BOOKMARK.
                            EventBus.getDefault().post(new RequestEvent(request, Constants.ACTION_UPDATE));

                            EventBus.getDefault().post(new RequestEvent(request, Constants.ACTION_BOOKMARK));
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the toggled flag stays as set.
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                    }
                }
            };

            NetWorkHelper.getInstance().bookmarkRequest(mRequest.id, callback);
        } else {
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mView.hideProgressDialog();
                    // 1 is the value before this unbookmark attempt.
                    revertBookmark(1);

                    mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject status = jsonObject.getJSONObject("status");
                        int code = status.getInt("errorCode");

                        if (code != 0) {
                            String msg = status.getString("errorMsg");
                            revertBookmark(1);

                            mView.showErrorMessage(code, msg);
                        } else {
                            Gson gson = new Gson();
                            JsonObject object = new JsonParser().parse(jsonObject.getString("data")).getAsJsonObject();
                            if (object.has("access_token")) {     // Update access token
                                String accessToken = object.get("access_token").getAsString();
                                MyApplication.getInstance().setAccessToken(accessToken);
                            }

                            Request request =  gson.fromJson(object.get("request").getAsJsonObject(), Request.class);

                            EventBus.getDefault().post(new RequestEvent(request, Constants.ACTION_UPDATE));

                            // The unbookmark case mirrors the bookmark one: ACTION_UPDATE first,
                            // then ACTION_UNBOOKMARK.
                            EventBus.getDefault().post(new RequestEvent(request, Constants.ACTION_UNBOOKMARK));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        mView.hideProgressDialog();
                    }
                }
            };

            NetWorkHelper.getInstance().unbookmarkRequest(mRequest.id, callback);
        }
    }

    /**
     * Sets an explicit value instead of flipping again, so running it twice still leaves the prior
     * state.
     */
    private void revertBookmark(int isBookmark) {
        mRequest.isBookmark = isBookmark;
        mView.updateViews(mRequest);
    }

    @Override
    public void share() {
        mView.popUpSelectShareDialog();
    }

    @Override
    public void shareInApp() {
        mView.gotoSharePage(mRequest.id);
    }

    @Override
    public void shareOutApp() {
        // The URL is the host plus "requests/" plus the id; for id 42 it is getHost() followed by
        // "requests/42". It is also stored on mRequest.
        mRequest.url = NetWorkHelper.getInstance().getHost() + "requests/" + mRequest.id;

        // The format string receives the request name first and the URL second.
        String shareBody = String.format(mContext.getString(R.string.share_request_text), mRequest.name, mRequest.url);
        mView.share(shareBody);
    }

    @Override
    public void report() {
        mView.gotoReportPage(mRequest.id);
    }

    @Override
    public void delete() {
        // Deletes the loaded request on the server; the screen closes only after errorCode 0.
        mView.showProgressDialog();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();

                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int code = status.getInt("errorCode");

                    if (code != 0) {
                        String msg = status.getString("errorMsg");

                        mView.showErrorMessage(code, msg);
                    } else {
                        // Other screens are told using the local copy, since the delete reply's
                        // data is not read. The event is posted before destroy.
                        EventBus.getDefault().post(new RequestEvent(mRequest, Constants.ACTION_DELETE));

                        mView.destroy();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        };

        NetWorkHelper.getInstance().deleteRequest(mRequest.id, callback);
    }

    @Override
    public void edit() {
        mView.gotoEditRequestPage(mRequest);
    }

    @Override
    public void update(Request request) {
        // The incoming fields are merged into mRequest, but the view is refreshed from the
        // argument rather than the merged object.
        mRequest.update(request);

        mView.updateViews(request);
    }

    @Override
    public void clickHost() {
        mView.gotoParentPage(mRequest.user);
    }

    @Override
    public void clickContact() {
        // The host is asked to accept contact first; the chat page opens only on errorCode 0, with
        // an empty first argument and the request's user.
        mView.showProgressDialog();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();

                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int code = status.getInt("errorCode");

                    if (code != 0) {
                        String msg = status.getString("errorMsg");

                        mView.showErrorMessage(code, msg);
                    } else {
                        // Go Chat Page
                        mView.gotoChatPage("", mRequest.user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        };

        NetWorkHelper.getInstance().contactHostRequest(mRequest.id, callback);
    }

    @Override
    public void clickRegister() {
        mView.gotoLoginRegisterPage();
    }

    @Override
    public void resendVerifyEmail() {
        // Asks the server to resend the verification mail for the signed-in user; no request data
        // is needed.
        mView.showProgressDialog();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mView.hideProgressDialog();

                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject status = jsonObject.getJSONObject("status");
                    int code = status.getInt("errorCode");

                    if (code != 0) {
                        String msg = status.getString("errorMsg");

                        mView.showErrorMessage(code, msg);
                    } else {
                        // The address shown comes from the locally stored user, not from the
                        // server reply.
                        mView.popUpCheckEmailDialog(MyApplication.getInstance().getUser_2().email);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mView.hideProgressDialog();
                }
            }
        };

        NetWorkHelper.getInstance().resendVerifyEmail(callback);
    }
}
