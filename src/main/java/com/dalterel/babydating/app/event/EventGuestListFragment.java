/*
 * Shows an event's guest list: totals of adults, children and infants at the top, a row per
 * participant below, and dialogs to edit or remove a participant. In onCreateView the fragment
 * makes an EventGuestListPresenter if none was set, restores its saved state and then asks it for
 * data, which comes back through setViews. An edit runs from the people-selection dialog to a
 * confirmation dialog and on to presenter.update. A removal runs from an alert to
 * presenter.remove. The presenter posts the server's reply as an EventEvent, and onEventEvent
 * passes it to presenter.updateEvent, which calls updateViews.
 */
package com.dalterel.babydating.app.event;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.EventParticipantsRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.SelectChildrenRecyclerViewAdapter;
import com.dalterel.babydating.app.parent.ParentActivity;
import com.dalterel.babydating.app.profile.ProfileActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.EventEvent;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventGuestListFragment extends BaseFragment<EventGuestListContract.Presenter> implements EventGuestListContract.View {

    /**
     * Header totals, written by setViews and updateViews from the sums over all participants.
     */
    private TextView mTextViewAdults, mTextViewChildren, mTextViewInfants;
    private RecyclerView mRecyclerView;
    /**
     * Built on the first setViews or updateViews call only; later calls just notify it, and no new
     * list is handed to it.
     */
    private EventParticipantsRecyclerViewAdapter mAdapter;

    /**
     * The arguments bundle stays empty, so the event and participants reach the screen only
     * through the presenter.
     */
    public static EventGuestListFragment newInstance() {
        EventGuestListFragment fragment = new EventGuestListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole lifetime and unregistered in onDestroy, so update
        // events are delivered even between view creation calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter built here hands itself to this view through setPresenter in its
        // constructor, so mPresenter is filled either way.
        if (mPresenter == null) {
            mPresenter = new EventGuestListPresenter(this, getActivity());
        }
        // Runs before setViews so that after recreation the saved event and participants are
        // shown; a null bundle leaves the presenter's data unchanged.
        mPresenter.restoreInstanceState(savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_guest_list, container, false);

        // set toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title TextView inside the toolbar is created by setTitle, so the font loop below has
        // to run after this line.
        mToolbar.setTitle(getString(R.string.event_detail_guests_title));
        // Gives each TextView child of the toolbar the demibold font loaded from the assets fonts
        // folder.
        for (int i = 0, count = mToolbar.getChildCount(); i < count; i++) {
            final View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mTextViewAdults = (TextView) view.findViewById(R.id.text_view_adults);
        mTextViewChildren = (TextView) view.findViewById(R.id.text_view_children);
        mTextViewInfants = (TextView) view.findViewById(R.id.text_view_infants);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Called last because the presenter answers by calling setViews(event, participants),
        // which writes into the views bound above.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery is needed because the presenter posts from the network callback thread and the
     * handler changes views. Only ACTION_UPDATE events are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(EventEvent event) {
        Event mEvent = event.event;
        if (event.action == Constants.ACTION_UPDATE) {
            mPresenter.updateEvent(mEvent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host activity, but only while this fragment is visible.
        if (!mIsHidden) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow behaves like the system back key.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Children are counted by the size of each participant's list of ages, while adults and
     * infants are plain numbers. For example, participants (2 adults, ages [3,5], 1 infant) and (1
     * adult, no ages, 0 infants) give 3, 2 and 1. Row positions in the listener callbacks index
     * into the participants list.
     */
    @Override
    public void setViews(Event event, final List<Participant> participants) {
        // Set views
        int countAdults = 0, countChildren = 0, countInfants = 0;
        for (Participant participant : participants) {
            countAdults += participant.adults;
            countChildren += participant.children.size();
            countInfants += participant.infants;
        }
        mTextViewAdults.setText(String.valueOf(countAdults));
        mTextViewChildren.setText(String.valueOf(countChildren));
        mTextViewInfants.setText(String.valueOf(countInfants));

        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, true));
            // The last flag is true when the event's creator is the logged-in user, and it is
            // passed to the adapter. A row tap opens the edit dialog, an avatar tap goes to the
            // presenter and a remove tap asks for confirmation.
            mAdapter = new EventParticipantsRecyclerViewAdapter(getContext(), event.userId, participants, event.userId == ((User) MyApplication.getInstance().getUser_2()).id, new EventParticipantsRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    // show dialog
                    popUpSelectPeopleDialog(participants, position);
                }

                @Override
                public void onClickAvatar(int position) {
                    mPresenter.clickAvatar(position);
                }

                @Override
                public void onClickRemove(int position) {
                    // show alert dialog
                    popUpRemoveDialog(position);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same work as setViews, reached through presenter.updateEvent after an update event arrives
     * on the bus.
     */
    @Override
    public void updateViews(Event event, final List<Participant> participants) {
        // Set views
        int countAdults = 0, countChildren = 0, countInfants = 0;
        for (Participant participant : participants) {
            countAdults += participant.adults;
            countChildren += participant.children.size();
            countInfants += participant.infants;
        }
        mTextViewAdults.setText(String.valueOf(countAdults));
        mTextViewChildren.setText(String.valueOf(countChildren));
        mTextViewInfants.setText(String.valueOf(countInfants));

        if (mAdapter == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, true));
            mAdapter = new EventParticipantsRecyclerViewAdapter(getContext(), event.userId, participants, event.userId == ((User) MyApplication.getInstance().getUser_2()).id, new EventParticipantsRecyclerViewAdapter.onClickListener() {
                @Override
                public void onClick(int position) {
                    // show dialog
                    popUpSelectPeopleDialog(participants, position);
                }

                @Override
                public void onClickAvatar(int position) {
                    mPresenter.clickAvatar(position);
                }

                @Override
                public void onClickRemove(int position) {
                    // show alert dialog
                    popUpRemoveDialog(position);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The logged-in user's own avatar opens their profile screen; anyone else's opens the parent
     * screen with their id in the "parent_id" extra.
     */
    @Override
    public void gotoParentPage(User user, boolean isOwner) {
        if (isOwner) {
            startActivity(new Intent(getActivity(), ProfileActivity.class));
        } else {
            Intent intent2 = new Intent(getActivity(), ParentActivity.class);
            intent2.putExtra("parent_id", user.id);
            startActivity(intent2);
        }
    }

    /**
     * Asks before removing. "No" only closes the dialog; the remove button closes it and then
     * calls presenter.remove with the row position.
     */
    private void popUpRemoveDialog(final int position) {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning), getString(R.string.delete_guest_dialog_title), "", getString(R.string.no), getString(R.string.action_remove), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.remove(position);
            }
        });
    }

    /**
     * Full-screen editor for one participant. Children are kept as a list of ages copied from the
     * participant, so nothing changes on the participant itself until the confirm step passes the
     * edited values on.
     */
    private void popUpSelectPeopleDialog(final List<Participant> participants, final int position) {
        final Participant participant = participants.get(position);
        final Dialog dialog = new Dialog(getContext(), R.style.MyFullDialogTheme);
        dialog.setContentView(R.layout.dialog_select_people);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        final ImageButton btnAdultsMinus = (ImageButton) dialog.findViewById(R.id.btn_adults_minus);
        final EditText editTextAdults = (EditText) dialog.findViewById(R.id.edit_text_adults);
        ImageButton btnAdultsAdd = (ImageButton) dialog.findViewById(R.id.btn_adults_add);
        final ImageButton btnChildrenMinus = (ImageButton) dialog.findViewById(R.id.btn_children_minus);
        final EditText editTextChildren = (EditText) dialog.findViewById(R.id.edit_text_children);
        ImageButton btnChildrenAdd = (ImageButton) dialog.findViewById(R.id.btn_children_add);
        final ImageButton btnInfantsMinus = (ImageButton) dialog.findViewById(R.id.btn_infants_minus);
        final EditText editTextInfants = (EditText) dialog.findViewById(R.id.edit_text_infants);
        ImageButton btnInfantsAdd = (ImageButton) dialog.findViewById(R.id.btn_infants_add);
        Button buttonConfirm = (Button) dialog.findViewById(R.id.btn_confirm);

        final LinearLayout layoutRecyclerView = (LinearLayout) dialog.findViewById(R.id.layout_recycler_view);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        final List<Integer> list = new ArrayList<>();
        list.addAll(participant.children);
        final SelectChildrenRecyclerViewAdapter adapter = new SelectChildrenRecyclerViewAdapter(getContext(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_with_margin, false, false));
        // Hides the child-age section whenever the list becomes empty. Only inserts and removals
        // are notified below, so only those two callbacks are overridden.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                layoutRecyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                layoutRecyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
        // Sets the first visibility by hand, because the observer only fires on later changes.
        layoutRecyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdultsMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each stepper reads the number currently shown and writes it back plus or minus
                // one. The text watchers keep the counts from dropping below their floors by
                // disabling the minus buttons.
                editTextAdults.setText(String.valueOf(Integer.valueOf(editTextAdults.getText().toString()) - 1));
            }
        });
        editTextAdults.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num = Integer.valueOf(editTextAdults.getText().toString());
                // There must be at least one adult: minus is disabled at 1. For example, going
                // from 2 to 1 disables it, and pressing plus to reach 2 enables it again.
                btnAdultsMinus.setEnabled(num > 1);
            }
        });
        btnAdultsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextAdults.setText(String.valueOf(Integer.valueOf(editTextAdults.getText().toString()) + 1));
            }
        });
        btnChildrenMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextChildren.setText(String.valueOf(Integer.valueOf(editTextChildren.getText().toString()) - 1));
                // Removes the last age as well, so the shown count and the size of the age list
                // stay equal.
                int position = list.size() - 1;
                list.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        editTextChildren.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num = Integer.valueOf(editTextChildren.getText().toString());
                // Children and infants may drop to 0, so their minus buttons are disabled only at
                // 0.
                btnChildrenMinus.setEnabled(num > 0);

            }
        });
        btnChildrenAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextChildren.setText(String.valueOf(Integer.valueOf(editTextChildren.getText().toString()) + 1));
                // A new child is added at the end of the list with a default age of 2.
                int position = list.size();
                int defaultAge = 2;
                list.add(position, defaultAge);
                adapter.notifyItemInserted(position);
            }
        });
        btnInfantsMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextInfants.setText(String.valueOf(Integer.valueOf(editTextInfants.getText().toString()) - 1));
            }
        });
        editTextInfants.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num = Integer.valueOf(editTextInfants.getText().toString());
                btnInfantsMinus.setEnabled(num > 0);

            }
        });
        btnInfantsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextInfants.setText(String.valueOf(Integer.valueOf(editTextInfants.getText().toString()) + 1));
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adults and infants come from the text fields, but children come from the age
                // list, whose size matches the children count.
                int adults = Integer.valueOf(editTextAdults.getText().toString());
                int infants = Integer.valueOf(editTextInfants.getText().toString());
                popUpConfirmDialog(position, adults, list, infants, dialog);
            }
        });

        // Set after the watchers are attached so that each watcher runs once and gives its minus
        // button the correct enabled state.
        editTextAdults.setText(String.valueOf(participant.adults));
        editTextChildren.setText(String.valueOf(participant.children.size()));
        editTextInfants.setText(String.valueOf(participant.infants));

        // Only the close button or the confirm flow can dismiss the editor.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The message lists only the groups that are not zero. For example, adults 2, children empty
     * and infants 1 give two lines: the adults label with "x 2" and the infants label with "x 1".
     * Cancel returns to the editor; confirm closes both dialogs and then sends the update.
     */
    private void popUpConfirmDialog(final int position, final int adults, final List<Integer> children, final int infants, final Dialog dialog) {
        final Dialog dialogConfirm = new Dialog(getContext(), R.style.MyDialogTheme);
        String title = "";
        if (adults > 0) {
            title += "\n" + getString(R.string.event_detail_adults) + " x" + " " + adults;
        }
        if (children.size() > 0) {
            title += "\n" + getString(R.string.event_detail_children) + " x" + " " + children.size();
        }
        if (infants > 0) {
            title += "\n" + getString(R.string.event_detail_infants) + " x" + " " + infants;
        }
        Utilities.popUpAlertDialog(dialogConfirm, ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_warning), getString(R.string.event_detail_confirm_dialog_title), title, getString(R.string.cancel), getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
                dialog.dismiss();
                mPresenter.update(position, adults, children, infants);
            }
        });
    }
}
