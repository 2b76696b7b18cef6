/*
 * Holds a report as three values and sends it to the server: a type, the id of the reported item
 * and the text. Type picks the endpoint (1 event, 2 request, 3 group, 4 user) and, in the view,
 * the hint. initData sets the fields on first creation, restoreInstanceState on recreation, and
 * updateContent follows every edit. Each request callback reads status.errorCode from the reply.
 * On zero it shows a success dialog, and otherwise it shows the server's message.
 */
package com.dalterel.babydating.app.report;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPresenter implements ReportContract.Presenter {

    private ReportContract.View mView;
    private Context mContext;

    /**
     * Report type, 1 to 4; any other value makes submit send nothing.
     */
    private int mType;
    /**
     * Id of the reported event, request, group or user, sent as-is with the text.
     */
    private int mId;
    private String mContent;

    public ReportPresenter(@NonNull ReportContract.View view, @Nullable Context context) {

        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(int type, int id) {

        mType = type;
        mId = id;

        // Content starts empty, so a first launch hands setViews and submit an empty string rather
        // than null.
        mContent = "";
    }

    @Override
    public void saveInstanceState(Bundle outState) {

        // Saved under type, id and detail; restoreInstanceState reads the same keys, so both must
        // change together.
        outState.putInt("type", mType);
        outState.putInt("id", mId);
        outState.putString("detail", mContent);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // A bundle missing these keys yields 0 and null, and type 0 falls to the default
            // branch of submit.
            mType = savedInstanceState.getInt("type");
            mId = savedInstanceState.getInt("id");
            mContent = savedInstanceState.getString("detail");
        }
    }

    @Override
    public void setTitle() {

        // mContext comes from the constructor: the activity passes its base context, the fragment
        // its activity.
        mView.setTitle(mContext.getString(R.string.report_title));
    }

    @Override
    public void setViews() {

        mView.setViews(mType, mContent);
    }

    @Override
    public void submit() {

        // Progress shows before dispatch; each callback below hides it when its request ends.
        mView.showProgressDialog();

        // Example: type 3, id 42 and text "spam" calls reportGroup(42, "spam", ...), while type 5
        // matches no case and sends nothing.
        switch (mType) {

            case 1:
                NetWorkHelper.getInstance().reportEvent(mId, mContent, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // On a network failure progress is hidden first, then the network error
                        // code is shown with an empty message.
                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                            int errorCode = jsonObject2.getInt("errorCode");
                            // A non-zero errorCode is the server refusing the report; errorMsg
                            // from status is shown and the form stays open for another try.
                            if (errorCode != 0) {
                                String message = jsonObject2.getString("errorMsg");
                                mView.showErrorMessage(errorCode, message);
                            } else {
                                // Zero means accepted; the success dialog, once confirmed, closes
                                // the screen.
                                mView.popUpReportDialog();
                            }

                        } catch (JSONException e) {
                            // Parse errors are logged and shown like transport failures. The
                            // finally block hides the progress dialog on every response.
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                break;

            case 2:
                // Request reports go through reportRequest with the same reply handling as event
                // reports.
                NetWorkHelper.getInstance().reportRequest(mId, mContent, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                            int errorCode = jsonObject2.getInt("errorCode");
                            if (errorCode != 0) {
                                String message = jsonObject2.getString("errorMsg");
                                mView.showErrorMessage(errorCode, message);
                            } else {
                                mView.popUpReportDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                break;

            case 3:
                // Group reports go through reportGroup; reply handling matches the other cases.
                NetWorkHelper.getInstance().reportGroup(mId, mContent, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                            int errorCode = jsonObject2.getInt("errorCode");
                            if (errorCode != 0) {
                                String message = jsonObject2.getString("errorMsg");
                                mView.showErrorMessage(errorCode, message);
                            } else {
                                mView.popUpReportDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                break;

            case 4:
                // User reports go through reportUser; reply handling matches the other cases.
                NetWorkHelper.getInstance().reportUser(mId, mContent, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        mView.hideProgressDialog();
                        mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("status");
                            int errorCode = jsonObject2.getInt("errorCode");
                            if (errorCode != 0) {
                                String message = jsonObject2.getString("errorMsg");
                                mView.showErrorMessage(errorCode, message);
                            } else {
                                mView.popUpReportDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                        } finally {
                            mView.hideProgressDialog();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void updateContent(String content) {
        // Called on each text change from the view, so mContent holds what the field shows when
        // submit runs.
        mContent = content;
    }
}
