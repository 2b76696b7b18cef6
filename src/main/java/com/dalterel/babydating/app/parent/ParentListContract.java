/*
 * Declares both sides of the parent list screen. The presenter fetches and pages parents, applies
 * filters and handles clickParent, clickHiParent, sign-up and resending the verification email.
 * The view shows the list, opens the filter, profile, chat and login screens, drives the refresh
 * indicator, refreshes the adapter and shows the check-email dialog.
 */
package com.dalterel.babydating.app.parent;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.User;

import java.util.List;

public class ParentListContract {

    /**
     * Package-private, so only code in this package can implement or call it, while View is
     * public.
     */
    interface Presenter extends BasePresenter {

        void getParents();

        void loadMoreParents();

        void clickFilter();

        void clickParent(int position);

        void clickHiParent(int position);

        void clickRegister();

        void updateFilter(FilterParent filterParent);

        boolean isFilter();

        void resendVerifyEmail();
    }

    public interface View extends BaseView<ParentListContract.Presenter> {

        void setViews(String title, List<User> parents);

        void gotoFilterPage(Filter filter);

        void gotoParentPage(User parent);

        void gotoChatPage(User parent);

        void gotoLoginRegisterPage();

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();

        void notifyRecyclerViewAdapter();

        void popUpCheckEmailDialog(String email);
    }
}
