/*
 * Holds the FilterParent behind the parent filter screen and changes it in response to the view's
 * callbacks. After each change it pushes the whole filter back to the view through setViews. A
 * filter has to come from initData or a restored bundle before the view asks for it. Apply and
 * district navigation pass the same filter object on to the view.
 */
package com.dalterel.babydating.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.Option;

public class FilterParentsPresenter implements FilterParentsContract.Presenter {

  private FilterParentsContract.View mView;
  private Context mContext;
  private FilterParent mFilter;

  /**
   * Registers with the view through setPresenter. A null argument leaves the matching field null.
   */
  public FilterParentsPresenter(@NonNull FilterParentsContract.View view, @Nullable Context context) {
    if (view != null) {
      mView = view;
      mView.setPresenter(this);
    }
    if (context != null) {
      mContext = context;
    }
  }

  /**
   * A filter whose isInit is false is replaced by a new FilterParent. That filter gets days,
   * times, ages and profiles built as new Option objects from the application's lists, and isInit
   * set to true. An already initialised filter is kept as passed.
   */
  public void initData(FilterParent filter) {
    mFilter = filter;
    if (!mFilter.isInit) {
      mFilter = new FilterParent();
      for (Option option: MyApplication.getInstance().getDays()) {
        mFilter.days.add(new Option(option));
      }
      for (Option option: MyApplication.getInstance().getTimes()) {
        mFilter.times.add(new Option(option));
      }
      for (Option option: MyApplication.getInstance().getAges()) {
        mFilter.ages.add(new Option(option));
      }
      for (Option option: MyApplication.getInstance().getProfiles()) {
        mFilter.profiles.add(new Option(option));
      }
      mFilter.isInit = true;
    }
  }

  @Override
  public void saveInstanceState(Bundle outState) {
    // Stores the whole filter under "filter", the same key restoreInstanceState reads back.
    outState.putParcelable("filter", mFilter);
  }

  @Override
  public void restoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      mFilter = savedInstanceState.getParcelable("filter");
    }
  }

  @Override
  public void setTitle() {
    mView.setTitle(mContext.getString(R.string.filter));
  }

  @Override
  public void setViews() {
      mView.setViews(mFilter);
  }

  @Override
  public void updateViews() {
    mView.updateViews(mFilter);
  }

  @Override
  public void clickDay(int position) {
    // Flips the option at the adapter position, which must be a valid index into days, then
    // re-renders everything. Clicking twice restores the original state. The time, age and profile
    // handlers below work the same way.
    mFilter.days.get(position).isSelected = !mFilter.days.get(position).isSelected;
    mView.setViews(mFilter);
  }

  @Override
  public void clickTime(int position) {
    mFilter.times.get(position).isSelected = !mFilter.times.get(position).isSelected;
    mView.setViews(mFilter);
  }

  @Override
  public void clickIsShow(boolean isShow) {
    // Takes the checkbox value as given rather than toggling it, then re-renders.
    mFilter.isShow = isShow;
    mView.setViews(mFilter);
  }

  @Override
  public void clickAge(int position) {
    mFilter.ages.get(position).isSelected = !mFilter.ages.get(position).isSelected;
    mView.setViews(mFilter);
  }

  @Override
  public void clickDistrict() {
    mView.gotoDistrictPage(mFilter);
  }


  @Override
  public void clickProfile(int position) {
    mFilter.profiles.get(position).isSelected = !mFilter.profiles.get(position).isSelected;
    mView.setViews(mFilter);
  }

  @Override
  public void applyFilter() {
    mView.gotoPreviousPage(mFilter);
  }

  @Override
  public void clearFilter() {
    // The re-render that follows clear makes the grids, summary and checkbox show the cleared
    // state.
    mFilter.clear();
    mView.setViews(mFilter);
  }

}
