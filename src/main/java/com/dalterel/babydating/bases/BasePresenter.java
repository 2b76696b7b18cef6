/*
 * Lifecycle hooks each screen presenter implements: state save and restore, title push, view
 * setup.
 */
package com.dalterel.babydating.bases;

import android.os.Bundle;

public interface BasePresenter {

    void saveInstanceState(Bundle outState);

    void restoreInstanceState(Bundle inState);

    void setTitle();

    void setViews();
}
