/*
 * Shows three buttons for creating an event, a request or a group. After the presenter is created
 * and restored, setViews wires each button to a presenter click method. Each goto method starts
 * CreateActivity with a type extra and its own request code, then pops this fragment off the back
 * stack at once.
 */
package com.dalterel.babydating.app.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalterel.babydating.R;
import com.dalterel.babydating.bases.BaseFragment;

/**
 * An {@link Fragment} subclass.
 * Use the {@link CreateFragment#newInstance} factory method to create an instance of this fragment.
 */
public class CreateFragment extends BaseFragment<CreateContract.Presenter> implements CreateContract.View {
    private View mView;
    private Button mButtonEvent;
    private Button mButtonRequest;
    private Button mButtonGroup;

    public CreateFragment() {
        super();
    }

    public static CreateFragment newInstance() {
        CreateFragment fragment = new CreateFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new CreatePresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_create, container, false);

        mButtonEvent = mView.findViewById(R.id.btn_event);
        mButtonRequest = mView.findViewById(R.id.btn_request);
        mButtonGroup = mView.findViewById(R.id.btn_group);

        mPresenter.setViews();

        return mView;
    }

    @Override
    public void setViews() {
        // Returning true consumes every touch on the root view, so touches are not passed on to
        // views beneath this layout.
        mView.setOnTouchListener((view, motionEvent) -> true);
        mButtonEvent.setOnClickListener((view) ->
            mPresenter.clickEvent()
        );
        mButtonRequest.setOnClickListener((view) ->
            mPresenter.clickRequest()
        );
        mButtonGroup.setOnClickListener((view) ->
            mPresenter.clickGroup()
        );
    }

    @Override
    public void gotoCreateEventPage() {
        // Types 1, 2 and 3 go with request codes 7, 8 and 9 in the three goto methods.
        // popBackStackImmediate removes this fragment right after the activity is launched.
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 7);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void gotoCreateRequestPage() {
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 8);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void gotoCreateGroupPage() {
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 9);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }
}
