/*
 * Renders a chat conversation and forwards user actions to a ChatContract.Presenter. onCreateView
 * restores the presenter's state, connects it to the server, prepares the toolbar and the views,
 * then asks the presenter to call back into setViews. Later callbacks, updateViews and
 * updateSectionedRecyclerViewAdapter, may arrive off the main thread, so they post their work to
 * it. The message list uses a reversed layout with the newest message at position 0, wrapped in a
 * sectioned adapter that is built once, on the first update that carries a group.
 */
package com.dalterel.babydating.app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.MessageRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SimpleSectionedRecyclerViewAdapter;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.report.ReportActivity;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.GroupEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Message;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends BaseFragment<ChatContract.Presenter> implements ChatContract.View {

    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private Button mButtonSend;
    private View mPickImageView;

    private MessageRecyclerViewAdapter mRecyclerViewAdapter;
    private SimpleSectionedRecyclerViewAdapter mSectionedRecyclerViewAdapter;
    private MyLinearLayoutManager mLinearLayoutManager;

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        // The arguments bundle is always empty; all chat data reaches the presenter another way.
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration spans onCreate to onDestroy, so group deletions are received even while the
        // view is torn down.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A presenter that was already assigned is kept; otherwise one is created and bound to the
        // host activity.
        if (mPresenter == null) {
            mPresenter = new ChatPresenter(this, getActivity());
        }

        // State is restored before connecting and building views so that both see it.
        // savedInstanceState is null on first creation.
        mPresenter.restoreInstanceState(savedInstanceState);
        mPresenter.connectServer();

        android.view.View view = inflater.inflate(R.layout.fragment_chat, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(null);

        // Every TextView child of the toolbar gets the demibold asset font, which is loaded from
        // "fonts/" plus the string resource's name, once per child.
        int childCount = mToolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            android.view.View child = mToolbar.getChildAt(i);

            if (child instanceof TextView) {
                Typeface tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold));

                ((TextView) child).setTypeface(tfMedium);
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // These views must be found before mPresenter.setViews, because the presenter calls back
        // into setViews, which attaches listeners to them.
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEditText = view.findViewById(R.id.edit_text);
        mButtonSend = view.findViewById(R.id.button_send);
        mPickImageView = view.findViewById(R.id.chat_pick_image);

        mPresenter.setViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disconnecting here pairs with connectServer in onCreateView, so the connection follows
        // the view's lifetime, not the fragment's.
        mPresenter.disconnectServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The report menu appears only for conversations that are not the user's own; updateViews
        // invalidates the menu so this check runs again.
        if (!mPresenter.isMine()) {
            inflater.inflate(R.menu.chat, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow acts like the back button.
                getActivity().onBackPressed();

                break;
            case R.id.action_report:
                mPresenter.report();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 233 is the request code pickPhoto passes to the picker, which returns the chosen paths
        // under "SELECTED_PHOTOS".
        if (resultCode == Activity.RESULT_OK && requestCode == 233 && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");

            mPresenter.sendPhoto(photos);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 2 with its first permission granted opens the picker; a denial or an
        // empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2) {
            pickPhoto();
        }
    }

    @Override
    public void setViews(Group group, List<Message> messages) {
        mToolbar.setOnClickListener(view -> mPresenter.clickHeader());

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With the reversed layout, the last adapter position is the oldest message, at
                // the top. Reaching it fully visible asks the presenter for older messages, and
                // this can repeat on each scroll event while it stays visible.
                int lastVisible = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                if (lastVisible != RecyclerView.NO_POSITION && lastVisible == recyclerView.getAdapter().getItemCount() - 1) {
                    mPresenter.loadMessage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag hides the soft keyboard if any view holds focus.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null && getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        mButtonSend.setOnClickListener(view -> {
            String text = mEditText.getText().toString();

            // Whitespace-only input such as "  \n" reduces to "" and is not sent, but the field is
            // still cleared below.
            if (!text.replaceAll("\\s+", "").isEmpty()) {
                mPresenter.sendMessage(text);
            }

            mEditText.setText(null);
            // Position 0 is the newest message, because the layout is reversed.
            mRecyclerView.scrollToPosition(0);

            // To hide keyboard after click send button
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        // The picker opens directly; onRequestPermissionsResult also reaches pickPhoto once
        // permission request 2 is granted.
        mPickImageView.setOnClickListener(view -> pickPhoto());
    }

    @Override
    public void updateViews(Group group, List<Message> messages) {
        // The attachment check is repeated inside the runnable because the fragment can detach
        // before the posted work runs.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            // Rebuilding the menu lets onCreateOptionsMenu re-check isMine against the latest
            // data.
            getActivity().invalidateOptionsMenu();

            mPresenter.setTitle();

            // With a null group, only the menu and title are refreshed.
            if (group != null) {
                if (mSectionedRecyclerViewAdapter == null) {
                    // Reverse layout plus stackFromEnd keeps position 0, the newest message,
                    // anchored at the bottom.
                    mLinearLayoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
                    mLinearLayoutManager.setStackFromEnd(true);

                    mRecyclerView.setLayoutManager(mLinearLayoutManager);

                    // Passes the group's type, the current user's id from getUser_2 and the
                    // messages list. Later calls do not pass a new list.
                    mRecyclerViewAdapter = new MessageRecyclerViewAdapter(requireContext(), group.type, ((User) MyApplication.getInstance().getUser_2()).id, messages, new MessageRecyclerViewAdapter.onClickListener() {
                        @Override
                        public void onClickUser(int position) {
                            mPresenter.clickUser(position);
                        }

                        @Override
                        public void onImageClick(Photo photo) {
                            // Opens a read-only, downloadable viewer that shows only the tapped
                            // photo, with a close icon as its back button.
                            android.content.Intent intent = new ViewPhotoActivity.IntentBuilder(requireActivity())
                                    .photos(Collections.singletonList(photo))
                                    .canEdit(false)
                                    .canDownload(true)
                                    .backIcon(R.drawable.ic_close)
                                    .buildIntent();

                            startActivity(intent);
                        }
                    });

                    // Section headers use section_chat, and their label goes into that layout's
                    // text_view.
                    mSectionedRecyclerViewAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section_chat, R.id.text_view, mRecyclerViewAdapter);

                    mRecyclerView.setAdapter(mSectionedRecyclerViewAdapter);

                    mRecyclerView.scrollToPosition(0);
                } else {
                    // Later updates ignore both the group and messages arguments and only ask the
                    // existing adapter to redraw.
                    mSectionedRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void updateSectionedRecyclerViewAdapter(List<SimpleSectionedRecyclerViewAdapter.Section> sections) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Sections that arrive before the first updateViews with a group are dropped.
            if (mSectionedRecyclerViewAdapter != null) {
                mSectionedRecyclerViewAdapter.setSections(sections);

                // After the headers change, the list jumps back to position 0, the newest message,
                // with no offset.
                mSectionedRecyclerViewAdapter.notifyDataSetChanged();

                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event) {
        // The event's group is read but not used; only the action decides what happens.
        Group group = event.group;

        switch (event.action) {
            // A delete action closes the host activity; any other action is ignored.
            case Constants.ACTION_DELETE:
                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
        }
    }

    @Override
    public void gotoReportPage(int id) {
        android.content.Intent intent = new android.content.Intent(getContext(), ReportActivity.class);
        // The report screen receives type 3 and the id the presenter supplied.
        intent.putExtra("type", 3);
        intent.putExtra("id", id);

        startActivity(intent);
    }

    @Override
    public void gotoGroupPage(Group group) {
        android.content.Intent intent = new android.content.Intent(getActivity(), GroupActivity.class);
        intent.putExtra("group_id", group.id);

        // Group and parent screens are opened with request codes 13 and 12, which onActivityResult
        // does not act on.
        startActivityForResult(intent, 13);
    }

    @Override
    public void gotoParentPage(int id) {
        Intent intent = new android.content.Intent(getActivity(), ParentActivity.class);
        intent.putExtra("parent_id", id);

        startActivityForResult(intent, 12);
    }

    @Override
    public void destroy() {
        // The host is finished only while this fragment is still attached.
        if (getActivity() != null && isAdded()) {
            getActivity().finish();
        }
    }

    private void pickPhoto() {
        // Allows a single photo, offers the camera and skips the preview. Request code 233 brings
        // the result back to this fragment's onActivityResult.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(requireActivity(), ChatFragment.this, 233);
    }
}
