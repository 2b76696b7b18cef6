/*
 * Holds what the share screen sends: the kind of share (mType), the id being shared, the search
 * keyword and the user and group ids picked in the tabs. updateUserIds and updateGroupIds replace
 * the selections, and filter stores the keyword and passes it to the view to forward to the
 * visible tab. send chooses one of three NetWorkHelper calls by mType and reports back through an
 * error message or a success dialog. initData, or restoreInstanceState with a non-null bundle,
 * must run before the update methods or send, because both id lists start null.
 */
package com.dalterel.babydating.app.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.NetWorkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePresenter implements ShareContract.Presenter {

    private ShareContract.View mView;

    /**
     * 1, 2 or 3 choose shareEvent, shareRequest or shareGroup in send. It is also passed to the
     * success dialog to pick its text.
     */
    private int mType;
    private String mKeyword;
    /**
     * Id of the item being shared, sent with every share request.
     */
    private int mId;
    private List<Integer> mUserIds;
    private List<Integer> mGroupIds;

    private Context mContext;

    public SharePresenter(@NonNull ShareContract.View view, @Nullable Context context) {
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
        mKeyword = "";
        mId = id;
        mUserIds = new ArrayList<>();
        mGroupIds = new ArrayList<>();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The selections are not saved; restoreInstanceState starts both lists empty.
        outState.putInt("type", mType);
        outState.putString("keyword", mKeyword);
        outState.putInt("id", mId);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type");
            mKeyword = savedInstanceState.getString("keyword");
            mId = savedInstanceState.getInt("id");
            mUserIds = new ArrayList<>();
            mGroupIds = new ArrayList<>();
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void filter(String keyword) {
        // The keyword is kept here so it survives saveInstanceState.
        mKeyword = keyword;
        mView.filter(mKeyword);
    }

    @Override
    public void updateUserIds(List<Integer> userIds) {
        // Copies the caller's ids, so later changes to the caller's list do not reach this one.
        mUserIds.clear();
        mUserIds.addAll(userIds);
    }

    @Override
    public void updateGroupIds(List<Integer> groupIds) {
        mGroupIds.clear();
        mGroupIds.addAll(groupIds);
    }

    @Override
    public void send() {
        // With no user and no group picked, no request is made. Example: one user and zero groups
        // is enough to send.
        if (mUserIds.isEmpty() && mGroupIds.isEmpty()) {
            mView.popUpWarningDialog();
        } else {
            mView.showProgressDialog();
            // Any mType other than 1, 2 or 3 sends nothing.
            switch (mType) {
                case 1:
                    NetWorkHelper.getInstance().shareEvent(mId, mUserIds, mGroupIds, new Callback() {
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
                                int errorCode = status.getInt("errorCode");
                                if (errorCode != 0) {
                                    String errorMessage = status.getString("errorMsg");
                                    mView.showErrorMessage(errorCode, errorMessage);
                                } else {
                                    // mType is read when the reply arrives and picks the dialog
                                    // text.
                                    mView.popUpShareSuccessDialog(mType);
                                }
                            } catch (JSONException e) {
                                // A malformed body is reported the same way as a network failure.
                                e.printStackTrace();
                                mView.showErrorMessage(Constants.STATUS_NETWORK_ERROR, "");
                            } finally {
                                // Hides the progress dialog on every reply, whatever the outcome.
                                mView.hideProgressDialog();
                            }
                        }
                    });
                    break;
                case 2:
                    // Same handling as case 1, sent to the request-sharing call.
                    NetWorkHelper.getInstance().shareRequest(mId, mUserIds, mGroupIds, new Callback() {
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
                                int errorCode = status.getInt("errorCode");
                                if (errorCode != 0) {
                                    String errorMessage = status.getString("errorMsg");
                                    mView.showErrorMessage(errorCode, errorMessage);
                                } else {
                                    mView.popUpShareSuccessDialog(mType);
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
                    // Same handling as case 1, sent to the group-sharing call.
                    NetWorkHelper.getInstance().shareGroup(mId, mUserIds, mGroupIds, new Callback() {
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
                                int errorCode = status.getInt("errorCode");
                                if (errorCode != 0) {
                                    String errorMessage = status.getString("errorMsg");
                                    mView.showErrorMessage(errorCode, errorMessage);
                                } else {
                                    mView.popUpShareSuccessDialog(mType);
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
            }
        }
    }
}
