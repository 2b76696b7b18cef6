/*
 * Shows a group's members in a list and sends each row action to the presenter, which owns the
 * user list. onCreateView creates the presenter once and restores it, then lets it call back into
 * setViews with the users and a user type that the adapter receives. Later list changes arrive
 * through notifyRecyclerViewAdapter. Removing a member by user goes through popUpDeleteDialog, and
 * only its confirm button calls the presenter.
 */
package com.dalterel.babydating.app.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.GroupParentRecyclerViewAdapter;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;

import java.util.List;

public class GroupMemberListFragment extends BaseFragment<GroupMemberListContract.Presenter> implements GroupMemberListContract.View{

    //Variable
    private GroupParentRecyclerViewAdapter mAdapter;

    //UI
    private RecyclerView mRecyclerView;

    public static GroupMemberListFragment newInstance() {
        GroupMemberListFragment fragment = new GroupMemberListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mPresenter == null) {
            mPresenter = new GroupMemberListPresenter(this, getActivity());
        }
        // A non-null Bundle restores the presenter's saved state; null leaves it unchanged.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view= inflater.inflate(R.layout.fragment_group_member_list, container, false);

        //Init Views
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // Comes after the RecyclerView is found, because the presenter calls straight back into
        // setViews.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void setViews(List<User> users, int userType) {

        // The layout manager, divider and adapter are set up on the first call only; later calls
        // just refresh the existing adapter.
        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
            mAdapter = new GroupParentRecyclerViewAdapter(getContext(), users, userType, new GroupParentRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    mPresenter.clickParent(position);
                }

                @Override
                public void onClickRemove(int position) {
                    // The remove and delete row actions both go to removeMember by position, while
                    // confirm goes to addMember.
                    mPresenter.removeMember(position);
                }

                @Override
                public void onClickConfirm(int position) {
                    mPresenter.addMember(position);
                }

                @Override
                public void onClickDelete(int position) {
                    mPresenter.removeMember(position);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void notifyRecyclerViewAdapter() {
        if (getActivity() != null && isAdded()) {
            // Posted to the UI thread, and skipped when the fragment is detached, since the
            // presenter may call it from elsewhere.
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void popUpDeleteDialog(User user) {

        Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);

        // The title carries the member's name and the message is empty; cancel only closes the
        // dialog.
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                String.format(getString(R.string.delete_group_member_dialog_title), user.name),
                "", getString(R.string.cancel), getString(R.string.action_remove),
                view -> dialog.dismiss(),
                view -> {
                    // The dialog is closed before removeMember runs with the same user that was
                    // shown in the title.
                    dialog.dismiss();
                    mPresenter.removeMember(user);
                });

    }

    @Override
    public void gotoParentPage(User user) {
        Intent intent = new Intent(getActivity(), ParentActivity.class);
        // Opens the member's page with the id under "parent_id", using request code 12.
        intent.putExtra("parent_id", user.id);
        startActivityForResult(intent, 12);
    }
}
