/*
 * Holds the FilterRequest behind the request filter screen and re-renders the view after every
 * change to it. The filter comes from initData or from a restored bundle, and must be present
 * before the view asks for it.
 */
package com.dalterel.babydating.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Option;

public class FilterRequestsPresenter implements FilterRequestsContract.Presenter {

  private FilterRequestsContract.View mView;
  private Context mContext;
  private FilterRequest mFilter;

  /**
   * Registers itself with the view via setPresenter. A null argument leaves the matching field
   * null.
   */
  public FilterRequestsPresenter(@NonNull FilterRequestsContract.View view, @Nullable Context context) {
    if (view != null) {
      mView = view;
      mView.setPresenter(this);
    }
    if (context != null) {
      mContext = context;
    }
  }

  /**
   * A filter with isInit false is swapped for a new FilterRequest whose types are new Option
   * objects built from the application's type list. An initialised filter is used as passed.
   */
  public void initData(FilterRequest filter) {
    mFilter = filter;
    if (!mFilter.isInit) {
      mFilter = new FilterRequest();
      for (Option option: MyApplication.getInstance().getTypes()) {
        mFilter.types.add(new Option(option));
      }
      mFilter.isInit = true;
    }
  }

  @Override
  public void saveInstanceState(Bundle outState) {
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
  public void clickType(int position) {
    // Flips selection at the adapter position, which must be a valid index into types, then pushes
    // the whole filter back to the view.
    mFilter.types.get(position).isSelected = !mFilter.types.get(position).isSelected;
    mView.setViews(mFilter);
  }


  @Override
  public void clickDistrict() {
    mView.gotoDistrictPage(mFilter);
  }


  @Override
  public void applyFilter() {
    mView.gotoPreviousPage(mFilter);
  }

  @Override
  public void clearFilter() {
    // Re-rendering after clear makes the grid and district summary show the cleared selections.
    mFilter.clear();
    mView.setViews(mFilter);
  }

}
