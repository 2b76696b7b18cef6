/*
 * Shows a User's profile as editable rows and hands every edit to a ProfileMeContract.Presenter,
 * which holds the User and calls back setViews or updateViews to redraw. onCreateView binds each
 * row's views first and then asks the presenter to fill them. Taps on a row either open a dialog
 * in place or start another screen, whose result comes back through onActivityResult under a fixed
 * request code and goes to the matching presenter update. Name and about text reach the presenter
 * on every keystroke, and Save checks the name, role and address shown on screen before calling
 * the presenter's save.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.adapters.UserLanguageRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.UserProfileRecyclerViewAdapter;
import com.dalterel.babydating.app.place.PlaceActivity;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.dalterel.babydating.views.GridSpacingItemDecoration;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * Passive view half of the profile screen: it draws what the presenter gives it and reports taps
 * and results back, keeping no profile data of its own beyond the widgets.
 */
public class ProfileMeFragment extends BaseFragment<ProfileMeContract.Presenter> implements ProfileMeContract.View {
	private NestedScrollView mScrollView;
	
	private ImageView mImageViewAvatar;
	private ImageView mImageViewCover;
	
	private LinearLayout mLinearLayoutName;
	private TextView mTextViewNameTitle;
	private TextInputEditText mTextInputEditTextName;
	private TextView mTextViewNameError;
	
	private LinearLayout mLinearLayoutRole;
	private TextView mTextViewRoleTitle;
	private TextView mTextTextRoleDetail;
	private Button mButtonRole;
	/**
	 * Its activated state is set when the role is missing and cleared by resetRoleError.
	 */
	private RelativeLayout mLayoutRoleSelect;
	private TextView mTextViewRoleError;

	private LinearLayout mLinearLayoutAddress;
	private TextView mTextViewAddressTitle;
	private TextView mTextTextAddressDetail;
	private Button mButtonAddress;
	/**
	 * Same activated error flag as the role row, for the address.
	 */
	private RelativeLayout mLayoutAddressSelect;
	private TextView mTextViewAddressError;
	
	private LinearLayout mLinearLayoutBirthday;
	private TextView mTextViewBirthdayTitle;
	private TextView mTextTextBirthdayDetail;
	private Button mButtonBirthday;
	
	private LinearLayout mLinearLayoutInterests;
	private TextView mTextViewInterestsTitle;
	private TextView mTextTextInterestsDetail;
	private Button mButtonInterests;
	private TextView mTextViewInterestsError;
	
	private TextView mTextViewLanguageTitle;
	private RecyclerView mRecyclerViewLanguage;
	/**
	 * Created on the first setViews or updateViews call and kept afterwards, so later calls only
	 * notify it and the layout manager and spacing decoration are added once.
	 */
	private UserLanguageRecyclerViewAdapter mAdapterLanguage;
	
	private TextView mTextViewProfileTitle;
	private RecyclerView mRecyclerViewProfile;
	/**
	 * Built and reused the same way as the language adapter.
	 */
	private UserProfileRecyclerViewAdapter mAdapterProfile;
	
	private LinearLayout mLinearLayoutWork;
	private TextView mTextViewWorkTitle;
	private TextView mTextTextWorkDetail;
	private Button mButtonWork;
	
	private LinearLayout mLinearLayoutAvailable;
	private TextView mTextViewAvailableTitle;
	private TextView mTextTextAvailableDetail;
	private Button mButtonAvailable;
	
	private LinearLayout mLinearLayoutAbout;
	private TextView mTextViewAboutTitle;
	private TextInputEditText mTextInputEditTextAbout;
	
	private Button mButtonSave;

	/**
	 * Takes no arguments; the empty Bundle is set so getArguments returns a Bundle rather than
	 * null.
	 */
	public static ProfileMeFragment newInstance() {
		ProfileMeFragment fragment = new ProfileMeFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A presenter is built only when none exists, so one already held by this fragment
		// instance is reused when the view is rebuilt. Its state is restored before inflation so
		// the later setViews call draws the restored values.
		if (mPresenter == null) {
			mPresenter = new ProfileMePresenter(this, getActivity());
		}
		mPresenter.restoreInstanceState(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_profile_me, container, false);
		
		mScrollView = view.findViewById(R.id.scroll_view);
		
		mImageViewAvatar = view.findViewById(R.id.image_view_avatar);
		mImageViewCover = view.findViewById(R.id.image_view_cover);
		
		mLinearLayoutName = view.findViewById(R.id.layout_name);
		// Every row layout uses the same child ids, so each lookup is scoped to its row container;
		// a lookup on the whole view would find the first row's child.
		mTextViewNameTitle = mLinearLayoutName.findViewById(R.id.text_view_title);
		mTextInputEditTextName = mLinearLayoutName.findViewById(R.id.edit_text);
		mTextViewNameError = mLinearLayoutName.findViewById(R.id.text_view_error);
		
		mLinearLayoutRole = view.findViewById(R.id.layout_role);
		mTextViewRoleTitle = mLinearLayoutRole.findViewById(R.id.text_view_title);
		mTextTextRoleDetail = mLinearLayoutRole.findViewById(R.id.text_view_detail);
		mButtonRole = mLinearLayoutRole.findViewById(R.id.button);
		mLayoutRoleSelect = mLinearLayoutRole.findViewById(R.id.layout_select);
		mTextViewRoleError = mLinearLayoutRole.findViewById(R.id.text_view_error);
		
		mLinearLayoutAddress = view.findViewById(R.id.layout_address);
		mTextViewAddressTitle = mLinearLayoutAddress.findViewById(R.id.text_view_title);
		mTextTextAddressDetail = mLinearLayoutAddress.findViewById(R.id.text_view_detail);
		mButtonAddress = mLinearLayoutAddress.findViewById(R.id.button);
		mLayoutAddressSelect = mLinearLayoutAddress.findViewById(R.id.layout_select);
		mTextViewAddressError = mLinearLayoutAddress.findViewById(R.id.text_view_error);
		
		mLinearLayoutBirthday = view.findViewById(R.id.layout_birthday);
		mTextViewBirthdayTitle = mLinearLayoutBirthday.findViewById(R.id.text_view_title);
		mTextTextBirthdayDetail = mLinearLayoutBirthday.findViewById(R.id.text_view_detail);
		mButtonBirthday = mLinearLayoutBirthday.findViewById(R.id.button);
		
		mLinearLayoutInterests = view.findViewById(R.id.layout_interests);
		mTextViewInterestsTitle = mLinearLayoutInterests.findViewById(R.id.text_view_title);
		mTextTextInterestsDetail = mLinearLayoutInterests.findViewById(R.id.text_view_detail);
		mButtonInterests = mLinearLayoutInterests.findViewById(R.id.button);
		mTextViewInterestsError = mLinearLayoutInterests.findViewById(R.id.text_view_error);
		
		mTextViewLanguageTitle = view.findViewById(R.id.text_view_language);
		mRecyclerViewLanguage = view.findViewById(R.id.recycler_view_language);
		
		mTextViewProfileTitle = view.findViewById(R.id.text_view_profile);
		mRecyclerViewProfile = view.findViewById(R.id.recycler_view_profile);
		
		mLinearLayoutWork = view.findViewById(R.id.layout_work);
		mTextViewWorkTitle = mLinearLayoutWork.findViewById(R.id.text_view_title);
		mTextTextWorkDetail = mLinearLayoutWork.findViewById(R.id.text_view_detail);
		mButtonWork = mLinearLayoutWork.findViewById(R.id.button);
		
		mLinearLayoutAvailable = view.findViewById(R.id.layout_available);
		mTextViewAvailableTitle = mLinearLayoutAvailable.findViewById(R.id.text_view_title);
		mTextTextAvailableDetail = mLinearLayoutAvailable.findViewById(R.id.text_view_detail);
		mButtonAvailable = mLinearLayoutAvailable.findViewById(R.id.button);
		
		mLinearLayoutAbout = view.findViewById(R.id.layout_about);
		mTextViewAboutTitle = mLinearLayoutAbout.findViewById(R.id.text_view_title);
		mTextInputEditTextAbout = mLinearLayoutAbout.findViewById(R.id.edit_text);
		
		mButtonSave = view.findViewById(R.id.btn_save);
		
		// Runs last because the presenter answers by calling setViews, which touches every field
		// bound above.
		mPresenter.setViews();
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are dropped. Each code matches the one used when its screen was
		// started: 15 place search, 17 cover picker, 18 interests, 19 available times, 203 the
		// image-cropping screen opened from an avatar tap.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 15:
					if (data != null) {
						// The place screen returns the chosen place under "auto_complete_place";
						// its primary text becomes the address shown and saved, along with the
						// coordinates.
						AutoCompletePlace place = data.getParcelableExtra("auto_complete_place");
						String address = place.primaryText;
						double longitude = place.longitude;
						double latitude = place.latitude;
						
						mPresenter.updateAddress(address, longitude, latitude);
					}
					break;
				case 17:
					if (data != null) {
						List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
						// The picker is started with a photo count of 1, so the first path is the
						// one chosen.
						String photoPath = photos.get(0);
						mPresenter.updateCover(photoPath);
					}
					break;
				case 18:
					if (data != null) {
						ArrayList<Integer> interests = data.getIntegerArrayListExtra("interests");
						mPresenter.updateInterests(interests);
					}
					break;
				case 19:
					if (data != null) {
						ArrayList<AvailableTime> availableTimes = data.getParcelableArrayListExtra("available_times");
						mPresenter.updateAvailable(availableTimes);
					}
					break;
				case 203:
					if (data != null) {
						CropImage.ActivityResult result = CropImage.getActivityResult(data);
						Uri croppedPhotoUri = result.getUri();
						// Converts the cropped image's Uri into a file path. setViews and
						// updateViews load the avatar from a file when the path has no "http".
						String photoPath = Utilities.getPath(getContext(), croppedPhotoUri);
						mPresenter.updateAvatar(photoPath);
					}
					break;
			}
		}
	}
	
	@Override
	public void setViews(User user) {
		// A pic that contains "http" is loaded as a URL and anything else as a local file path. A
		// null or empty pic skips loading, so the view keeps whatever it already shows.
		if (user.pic != null && !user.pic.isEmpty()) {
			if (user.pic.contains("http")) {
				Picasso.with(getContext())
						.load(user.pic)
						.placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
						.transform(MyTransformation.getInstance())
						.into(mImageViewAvatar);
			} else {
				Picasso.with(getContext())
						.load(new File(user.pic))
						.placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
						.transform(MyTransformation.getInstance())
						.into(mImageViewAvatar);
			}
		}
		// Same URL-or-file choice as the avatar, but with no placeholder while loading.
		if (user.cover != null && !user.cover.isEmpty()) {
			if (user.cover.contains("http")) {
				Picasso.with(getContext())
						.load(user.cover)
						.transform(MyTransformation.getInstance())
						.into(mImageViewCover);
			} else {
				Picasso.with(getContext())
						.load(new File(user.cover))
						.transform(MyTransformation.getInstance())
						.into(mImageViewCover);
			}
		}
		
		mImageViewAvatar.setOnClickListener(view -> {
			// Starts the cropper with this fragment as the result target, so the crop comes back
			// to onActivityResult here. Flipping and rotation are turned off and the aspect ratio
			// is fixed.
			CropImage.activity().setFixAspectRatio(true).setAllowFlipping(false).setAllowRotation(false).start(getContext(), this);
		});

		mImageViewCover.setOnClickListener(view -> {
			mPresenter.clickCover();
		});
		
		mTextViewNameTitle.setText(getString(R.string.profile_name));
		mTextViewNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_name, 0, 0, 0);
		mTextInputEditTextName.setHint(getString(R.string.hint_user_name));
		mTextInputEditTextName.setText(user.name);
		mTextInputEditTextName.setSingleLine(true);
		mTextInputEditTextName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Every change sends the whole current text to the presenter, so its copy of the name
		// follows the field without a separate commit step.
		mTextInputEditTextName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPresenter.updateName(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mTextViewRoleTitle.setText(getString(R.string.profile_role));
		mTextViewRoleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_role, 0, 0, 0);
		// Finds the entry with id user.role in the app-wide roles list and shows its name. The
		// cast requires that list to hold Option items.
		mTextTextRoleDetail.setText(((Option) Utilities.getObjectById(user.role, MyApplication.getInstance().getRoles())).name);
		mButtonRole.setOnClickListener(view -> {
			mPresenter.clickRole();
		});
		
		mTextViewAddressTitle.setText(getString(R.string.profile_address));
		mTextViewAddressTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_location, 0, 0, 0);
		// Disabled and visible with guidance text, the error view serves as a hint until
		// checkAddressIsNoError puts in an error or hides it.
		mTextViewAddressError.setEnabled(false);
		mTextViewAddressError.setText(getString(R.string.hint_address_profile));
		mTextViewAddressError.setVisibility(View.VISIBLE);
		mTextTextAddressDetail.setText(user.address);
		mButtonAddress.setOnClickListener(view -> {
			mPresenter.clickAddress();
		});
		
		mTextViewBirthdayTitle.setText(getString(R.string.profile_birthday));
		mTextViewBirthdayTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_birthday, 0, 0, 0);
		// Birthday is held in seconds since the epoch, and 0 means not set, which shows as an
		// empty row.
		mTextTextBirthdayDetail.setText(user.birthday == 0 ? "" : formatDate(user.birthday));
		mButtonBirthday.setOnClickListener(view -> {
			mPresenter.clickBirthday();
		});
		
		mTextViewInterestsTitle.setText(getString(R.string.profile_interests));
		mTextViewInterestsTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_interest, 0, 0, 0);
		// Turns the user's interest ids into display names using the app-wide interests list.
		mTextTextInterestsDetail.setText(Utilities.getStringArrayFromIds(user.interests, MyApplication.getInstance().getUserInterests()));
		mTextViewInterestsError.setEnabled(false);
		mTextViewInterestsError.setText(getString(R.string.hint_profile_interests));
		mTextViewInterestsError.setVisibility(View.VISIBLE);
		mButtonInterests.setOnClickListener(view -> {
			mPresenter.clickInterests();
		});
		
		mTextViewLanguageTitle.setText(getString(R.string.profile_language));
		// user language
		if (mAdapterLanguage == null) {
			// recycler view
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			// Two-column grid. The profile grid and both branches in updateViews use the same
			// layout manager and decoration setup.
			mRecyclerViewLanguage.setLayoutManager(new GridLayoutManager(getContext(), 2));
			mRecyclerViewLanguage.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
			// The adapter is given the User itself and the app-wide language list. A tap reports
			// only the item position to the presenter.
			mAdapterLanguage = new UserLanguageRecyclerViewAdapter(getContext(), user, MyApplication.getInstance().getLanguageOfSpeakings(), (position -> {
				mPresenter.clickLanguage(position);
			}));
			mRecyclerViewLanguage.setAdapter(mAdapterLanguage);
		} else {
			mAdapterLanguage.notifyDataSetChanged();
		}
		
		mTextViewProfileTitle.setText(getString(R.string.profile_profile));
		// user profile
		if (mAdapterProfile == null) {
			// recycler view
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			mRecyclerViewProfile.setLayoutManager(new GridLayoutManager(getContext(), 2));
			mRecyclerViewProfile.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
			mAdapterProfile = new UserProfileRecyclerViewAdapter(getContext(), user, MyApplication.getInstance().getProfiles(), (position -> {
				mPresenter.clickProfile(position);
			}));
			mRecyclerViewProfile.setAdapter(mAdapterProfile);
		} else {
			mAdapterProfile.notifyDataSetChanged();
		}
		
		mTextViewWorkTitle.setText(getString(R.string.profile_work));
		mTextViewWorkTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_work, 0, 0, 0);
		// Same id-to-name lookup as the role row, against the works list.
		mTextTextWorkDetail.setText(((Option) Utilities.getObjectById(user.work, MyApplication.getInstance().getWorks())).name);
		mButtonWork.setOnClickListener(view -> {
			mPresenter.clickWork();
		});
		
		mTextViewAvailableTitle.setText(getString(R.string.profile_available));
		mTextViewAvailableTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_time_start, 0, 0, 0);
		// Shows every availability window as one comma-separated line; see
		// generateStringFromAvailableTimes.
		mTextTextAvailableDetail.setText(generateStringFromAvailableTimes(user.availableTimes));
		mButtonAvailable.setOnClickListener(view -> {
			mPresenter.clickAvailable();
		});
		
		mTextViewAboutTitle.setText(getString(R.string.profile_about));
		mTextViewAboutTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.label_edit, 0, 0, 0);
		mTextInputEditTextAbout.setText(user.about);
		mTextInputEditTextAbout.setHint(getString(R.string.hint_user_about));
		// The about text is pushed to the presenter on each change, the same way as the name.
		mTextInputEditTextAbout.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPresenter.updateAbout(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mButtonSave.setOnClickListener(view -> {
			// The && chain stops at the first failing check, so only that field gets an error and
			// a scroll. For example, an empty name leaves role and address unchecked. All three
			// checks read the text on screen, not the presenter's User.
			boolean valid = checkNameIsNoError(true) && checkRoleIsNoError(true) && checkAddressIsNoError(true);
			if (valid) {
				mPresenter.save();
			}
		});
	}
	
	/**
	 * Redraws the images and the picker-backed rows after a presenter change. The name and about
	 * edit texts and all click listeners stay as setViews left them, so text being typed is not
	 * overwritten.
	 */
	@Override
	public void updateViews(User user) {
		if (user.pic != null && !user.pic.isEmpty()) {
			if (user.pic.contains("http")) {
				Picasso.with(getContext())
						.load(user.pic)
						.placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
						.transform(MyTransformation.getInstance())
						.into(mImageViewAvatar);
			} else {
				Picasso.with(getContext())
						.load(new File(user.pic))
						.placeholder(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_profile_pic))
						.transform(MyTransformation.getInstance())
						.into(mImageViewAvatar);
			}
		}
		if (user.cover != null && !user.cover.isEmpty()) {
			if (user.cover.contains("http")) {
				Picasso.with(getContext())
						.load(user.cover)
						.transform(MyTransformation.getInstance())
						.into(mImageViewCover);
			} else {
				Picasso.with(getContext())
						.load(new File(user.cover))
						.transform(MyTransformation.getInstance())
						.into(mImageViewCover);
			}
		}
		
		// Role, address, birthday, interests, work and availability are refreshed with the same
		// conversions setViews uses.
		mTextTextRoleDetail.setText(((Option) Utilities.getObjectById(user.role, MyApplication.getInstance().getRoles())).name);
		mTextTextAddressDetail.setText(user.address);
		mTextTextBirthdayDetail.setText(user.birthday == 0 ? "" : formatDate(user.birthday));
		mTextTextInterestsDetail.setText(Utilities.getStringArrayFromIds(user.interests, MyApplication.getInstance().getUserInterests()));
		
		// user language
		if (mAdapterLanguage == null) {
			// recycler view
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			mRecyclerViewLanguage.setLayoutManager(new GridLayoutManager(getContext(), 2));
			mRecyclerViewLanguage.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
			mAdapterLanguage = new UserLanguageRecyclerViewAdapter(getContext(), user, MyApplication.getInstance().getLanguageOfSpeakings(), (position -> {
				mPresenter.clickLanguage(position);
			}));
			mRecyclerViewLanguage.setAdapter(mAdapterLanguage);
		} else {
			mAdapterLanguage.notifyDataSetChanged();
		}
		
		// user profile
		if (mAdapterProfile == null) {
			// recycler view
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			mRecyclerViewProfile.setLayoutManager(new GridLayoutManager(getContext(), 2));
			mRecyclerViewProfile.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<>()));
			mAdapterProfile = new UserProfileRecyclerViewAdapter(getContext(), user, MyApplication.getInstance().getProfiles(), (position -> {
				mPresenter.clickProfile(position);
			}));
			mRecyclerViewProfile.setAdapter(mAdapterProfile);
		} else {
			mAdapterProfile.notifyDataSetChanged();
		}
		
		mTextTextWorkDetail.setText(((Option) Utilities.getObjectById(user.work, MyApplication.getInstance().getWorks())).name);
		mTextTextAvailableDetail.setText(generateStringFromAvailableTimes(user.availableTimes));
	}
	
	@Override
	public void selectAvatar() {
		// Single-photo picker with camera and no preview, started under request code 16 with this
		// fragment as the result target.
		PhotoPicker.builder()
				.setPhotoCount(1)
				.setShowCamera(true)
				.setPreviewEnabled(false)
				.start(getActivity(), this, 16);
	}
	
	@Override
	public void selectCover() {
		// Same picker setup as the avatar. Its result comes back under code 17, and
		// onActivityResult takes the first path.
		PhotoPicker.builder()
				.setPhotoCount(1)
				.setShowCamera(true)
				.setPreviewEnabled(false)
				.start(getActivity(), this, 17);
	}
	
	@Override
	public void popUpSelectRoleDialog(User user) {
		// One list both builds the labels and maps the tapped index back, so `which` indexes
		// options directly.
		List<Option> options = MyApplication.getInstance().getRoles();
		new AlertDialog.Builder(getActivity())
				.setItems(Utilities.getStringArrayFromArrayList(options), (dialog, which) -> {
					Option item = options.get(which);
					mPresenter.updateRole(item.id);
					dialog.dismiss();
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> {
					dialog.dismiss();
				})
				.create()
				.show();
	}
	
	@Override
	public void gotoAddressPage() {
		Intent intent = new Intent(getActivity(), PlaceActivity.class);
		startActivityForResult(intent, 15);
	}
	
	@Override
	public void popUpSelectBirthdayDialog(User user) {
		final Calendar c = Calendar.getInstance();
		// Opens on the stored birthday when set, converting seconds to milliseconds. Otherwise it
		// opens on today.
		if (user.birthday != 0) {
			c.setTimeInMillis(user.birthday * 1000);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		final DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyPickerDialogTheme,
				(datePicker, year1, month1, dayOfMonth) -> {
					// Applies the date only while the picker view is shown. The chosen day keeps
					// c's existing time of day and goes to the presenter in seconds. For example,
					// c at 946684800000 ms gives 946684800.
					if (datePicker.isShown()) {
						c.set(Calendar.YEAR, year1);
						c.set(Calendar.MONTH, month1);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						
						long value = c.getTimeInMillis();
						mPresenter.updateBirthday(value / 1000);
					}
				}, year, month, day);
		// Caps the picker at the current moment, so no date after today can be chosen.
		dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
		// Both buttons use the DatePickerDialog's own click handling; only their labels are
		// replaced with the app's strings.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialog);
		dialog.show();
	}
	
	@Override
	public void gotoInterestsPage(List<Integer> interests) {
		Intent intent = new Intent(getActivity(), ProfileInterestsActivity.class);
		intent.putExtra("title", getString(R.string.profile_interests_title));
		// The cast needs the presenter to pass an ArrayList; any other List type throws
		// ClassCastException here.
		intent.putIntegerArrayListExtra("interests", (ArrayList<Integer>) interests);
		startActivityForResult(intent, 18);
	}
	
	@Override
	public void popUpSelectWorkDialog(User user) {
		List<Option> options = MyApplication.getInstance().getWorks();
		new AlertDialog.Builder(getActivity())
				.setItems(Utilities.getStringArrayFromArrayList(options), (dialog, which) -> {
					Option item = options.get(which);
					mPresenter.updateWork(item.id);
					dialog.dismiss();
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> {
					dialog.dismiss();
				})
				.create()
				.show();
	}
	
	@Override
	public void gotoAvailableTimesPage(List<AvailableTime> availableTimes) {
		Intent intent = new Intent(getActivity(), ProfileAvailableTimesActivity.class);
		// Same requirement: availableTimes must be an ArrayList of Parcelable AvailableTime items
		// for this cast and extra to work.
		intent.putParcelableArrayListExtra("available_times", (ArrayList<? extends Parcelable>) availableTimes);
		startActivityForResult(intent, 19);
	}
	
	@Override
	public void destroy() {
		// Finishes the host activity only while the fragment is still attached, so a call after
		// detaching does nothing.
		if (getActivity() != null && isAdded()) {
			getActivity().finish();
		}
	}
	
	/**
	 * Takes seconds, converts to milliseconds and formats the date with the year in the device's
	 * locale.
	 */
	private String formatDate(long timestamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp * 1000);
		return DateUtils.formatDateTime(getActivity(), c.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR);
	}
	
	/**
	 * Builds one availability line from day names and a start-end time. For example, days whose
	 * names are "Mon" and "Wed" with 09:00 to 17:00 give "Mon, Wed 09:00-17:00".
	 */
	private String generateStringFromAvailableTime(AvailableTime availableTime) {
		String s = "";
		
		List<Option> options = MyApplication.getInstance().getDays();
		for (int id : availableTime.days) {
			// Each day id is looked up by making an Option that carries only that id. Ids not
			// found in the days list are skipped.
			int position = options.indexOf(new Option(id));
			if (position >= 0) {
				s += options.get(position).name + ", ";
			}
		}
		// Removes the trailing ", " left by the loop. With no matched days the string stays empty
		// and the result starts with a space, as in " 09:00-17:00".
		if (!s.isEmpty()) {
			s = s.substring(0, s.length() - 2);
		}
		
		Calendar calendarS = Calendar.getInstance();
		// Start and end are stored in seconds. Only hour and minute are shown, in the device's
		// default time zone.
		calendarS.setTimeInMillis(availableTime.startTime * 1000);
		Calendar calendarE = Calendar.getInstance();
		calendarE.setTimeInMillis(availableTime.endTime * 1000);
		s += " " + new SimpleDateFormat("HH:mm").format(calendarS.getTime()) + "-" + new SimpleDateFormat("HH:mm").format(calendarE.getTime());
		
		return s;
	}
	
	/**
	 * Joins the per-window lines with ", " and trims the last separator. For example, two windows
	 * give "Mon 09:00-12:00, Sat 10:00-14:00", and an empty list gives "".
	 */
	private String generateStringFromAvailableTimes(List<AvailableTime> availableTimes) {
		String s = "";
		for (AvailableTime availableTime : availableTimes) {
			s += generateStringFromAvailableTime(availableTime) + ", ";
		}
		if (!s.isEmpty()) {
			s = s.substring(0, s.length() - 2);
		}
		return s;
	}
	
	/**
	 * Undoes what checkNameIsNoError sets on failure: the activated flag, the message and its
	 * visibility.
	 */
	private void resetNameError() {
		mTextInputEditTextName.setActivated(false);
		mTextViewNameError.setText(null);
		mTextViewNameError.setVisibility(View.GONE);
	}
	
	private void resetRoleError() {
		mLayoutRoleSelect.setActivated(false);
		mTextViewRoleError.setText(null);
		mTextViewRoleError.setVisibility(View.GONE);
	}
	
	/**
	 * Hiding this view also hides the address hint text that setViews put there.
	 */
	private void resetAddressError() {
		mLayoutAddressSelect.setActivated(false);
		mTextViewAddressError.setText(null);
		mTextViewAddressError.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the name on screen. When it is empty, it marks the field, shows the error, optionally
	 * scrolls to the row and returns false. Otherwise it clears any earlier error and returns
	 * true.
	 */
	private boolean checkNameIsNoError(boolean scroll) {
		String name = mTextInputEditTextName.getText().toString();
		if (name.isEmpty()) {
			mTextInputEditTextName.setActivated(true);
			mTextViewNameError.setText(getString(R.string.error_name_empty));
			mTextViewNameError.setVisibility(View.VISIBLE);
			if (scroll) {
				// Deferred with post so the scroll runs later on the UI thread, after the
				// visibility change made just above.
				mScrollView.post(() -> {
					mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutName, mScrollView));
				});
			}
			return false;
		} else {
			resetNameError();
			return true;
		}
	}
	
	private boolean checkRoleIsNoError(boolean scroll) {
		// Checks the displayed role name, so a role whose looked-up name is empty counts as
		// missing too.
		String role = mTextTextRoleDetail.getText().toString();
		if (role.isEmpty()) {
			mLayoutRoleSelect.setActivated(true);
			mTextViewRoleError.setText(getString(R.string.error_role_empty));
			mTextViewRoleError.setVisibility(View.VISIBLE);
			if (scroll) {
				mScrollView.post(() -> {
					mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutRole, mScrollView));
				});
			}
			return false;
		} else {
			resetRoleError();
			return true;
		}
	}
	
	private boolean checkAddressIsNoError(boolean scroll) {
		// Checks the displayed address text, which only the place-search result or the presenter's
		// redraw sets.
		String address = mTextTextAddressDetail.getText().toString();
		if (address.isEmpty()) {
			mLayoutAddressSelect.setActivated(true);
			mTextViewAddressError.setText(getString(R.string.error_address_empty));
			mTextViewAddressError.setVisibility(View.VISIBLE);
			if (scroll) {
				mScrollView.post(() -> {
					mScrollView.scrollTo(0, getRelativeTop(mLinearLayoutAddress, mScrollView));
				});
			}
			return false;
		} else {
			resetAddressError();
			return true;
		}
	}
	
	/**
	 * Adds each view's top offset while walking up the parents until it reaches grandParentView,
	 * which must be an ancestor. For example, a row at top 40 inside a container at top 0 in the
	 * scroll view gives 40 + 0 = 40.
	 */
	private int getRelativeTop(View childView, View grandParentView) {
		if (childView.getParent() == grandParentView) {
			return childView.getTop();
		} else {
			return childView.getTop() + getRelativeTop((View) childView.getParent(), grandParentView);
		}
	}
}
