/*
 * Shows the user's joined chats in a pull-to-refresh list whose first row is an add entry, and
 * passes user actions to a MessageChatsPresenter. The fragment creates the presenter once and lets
 * it restore its state, then binds the views before the presenter fills them. The group list
 * belongs to the presenter and is handed to the adapter, so later changes here only ask the
 * adapter to redraw. Data reloads on every resume, on each badge event from the EventBus and on a
 * swipe, while a group delete event removes one chat. The chat type dialog returns the choice to
 * the presenter, which calls the navigation methods back here.
 */
package com.dalterel.babydating.app.message;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ChatRecyclerViewAdapter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.create.CreateActivity;
import com.dalterel.babydating.app.search.SearchFollowingParentActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.BadgeEvent;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;
import com.dalterel.babydating.views.SupportEmptyRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The mPresenter field comes from BaseFragment and is set in onCreateView.
 */
public class MessageChatsFragment extends BaseFragment<MessageChatsContract.Presenter> implements MessageChatsContract.View {

    // Request code
    private static final int REQUEST_CODE_CREATE = 9;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SupportEmptyRecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmptyTitle;
    private TextView mTextViewEmptyDetail;
    private LinearLayoutManager mLinearLayoutManager;
    private ChatRecyclerViewAdapter mAdapter;

    /**
     * The argument bundle is empty, and nothing in this class reads arguments.
     */
    public static MessageChatsFragment newInstance() {
        MessageChatsFragment fragment = new MessageChatsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is registered here and unregistered in onDestroy, so the badge and group
        // subscriptions live as long as the fragment object, not just its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The existing presenter is reused when only the view is recreated, so its list and paging
        // state carry over.
        if (mPresenter == null) {
            mPresenter = new MessageChatsPresenter(this, getActivity());
        }

        // This must run before setViews below, because restoreInstanceState is what calls initData
        // and creates the list that setViews hands to the adapter. With a null bundle it does
        // nothing.
        mPresenter.restoreInstanceState(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_message_category, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mLayoutEmpty = view.findViewById(R.id.layout_empty);
        mTextViewEmptyTitle = view.findViewById(R.id.text_view_empty_title);
        mTextViewEmptyDetail = view.findViewById(R.id.text_view_empty_detail);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false, true));
        mRecyclerView.setEmptyView(mLayoutEmpty);
        // One header row is declared, which matches the click handler in setViews: position 0 is
        // the add entry and every later row is shifted by one.
        mRecyclerView.setHeaderNum(1);

        // This runs after all the view lookups above, because the presenter calls straight back
        // into setViews, which uses these fields.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page one is reloaded on each resume, so changes made on other screens show up on return.
        mPresenter.getChats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any badge change triggers a full reload of page one rather than a targeted update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeEvent(BadgeEvent event) {
        mPresenter.getChats();
    }

    /**
     * Only ACTION_DELETE is handled; any other action on a group is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event) {
        Group group = event.group;
        switch (event.action) {
            // delete action
            case Constants.ACTION_DELETE:
                mPresenter.delete(group);
                break;
        }
    }

    /**
     * Implementation methods for {@link MessageChatsContract.View}
     *
     */
    @Override
    public void setViews(List<Group> groups) {
        mTextViewEmptyTitle.setText(getString(R.string.empty_chat_title));
        mTextViewEmptyDetail.setText(getString(R.string.empty_chat_detail));

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // A swipe reloads page one through the same path as onResume.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getChats());

        if (mAdapter == null) {
            // Row 0 opens the add dialog, and any other row passes position - 1 to the presenter.
            // For example, tapping position 2 opens the second group in the presenter's list.
            mAdapter = new ChatRecyclerViewAdapter(getContext(), groups, position -> {
                if (position == 0) {
                    mPresenter.add();
                } else {
                    mPresenter.clickChat(position - 1);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startRefreshingSwipeRefreshLayout() {
        // The presenter calls the stop variant from OkHttp callback threads, so the spinner change
        // is posted to the UI thread. It is skipped while the fragment is not attached to an
        // activity.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // The null check covers the time before onCreateView has looked up the layout.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void stopRefreshingSwipeRefreshLayout() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void updateViews(List<Group> groups) {
        // The adapter setup is the same as in setViews. The presenter calls this after a local
        // delete, when the list has already changed in place, so a redraw is enough.
        if (mAdapter == null) {
            mAdapter = new ChatRecyclerViewAdapter(getContext(), groups, position -> {
                if (position == 0) {
                    mPresenter.add();
                } else {
                    mPresenter.clickChat(position - 1);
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
            // This is also reached from network callbacks, hence the post to the UI thread.
            getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void popUpSelectChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] option = {getString(R.string.message_chats_one_to_one), getString(R.string.message_chats_group_chat)};
        builder.setItems(option, (dialog, which) -> {
            // which is the index into option: 0 means one-to-one and 1 means group chat.
            switch (which) {
                case 0:
                    mPresenter.clickOneToOne();
                    break;
                case 1:
                    mPresenter.clickGroupChat();
                    break;
            }
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {}).create().show();
    }

    @Override
    public void gotoSearchFollowingParentPage() {
        startActivity(new Intent(getActivity(), SearchFollowingParentActivity.class));
    }

    @Override
    public void gotoCreateGroupPage() {
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        intent.putExtra("type", 3);
        // The result comes back under REQUEST_CODE_CREATE.
        startActivityForResult(intent, REQUEST_CODE_CREATE);
    }

    @Override
    public void gotoChatPage(Group group) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The Group goes into the Intent as an extra, so it must be Serializable or Parcelable for
        // putExtra to accept it.
        intent.putExtra("group", group);
        startActivity(intent);
    }

    private void popUpDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        // The empty string is the dialog's detail text. The "No" button only closes the dialog.
        // The delete button closes it first, then removes the item at position from the
        // presenter's list.
        Utilities.popUpAlertDialog(
                dialog,
                ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning),
                getString(R.string.delete_guest_dialog_title),
                "",
                getString(R.string.no),
                getString(R.string.action_delete),
                view -> dialog.dismiss(),
                view -> {
                    dialog.dismiss();
                    mPresenter.delete(position);
                });
    }

}
