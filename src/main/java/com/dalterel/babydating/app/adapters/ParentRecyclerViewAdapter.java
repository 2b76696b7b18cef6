package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Utilities;

import java.util.List;

/**
 * Parents of a search or filter: the rows of SearchParentRecyclerViewAdapter (avatar, name, "hi"
 * button) with the district and parent profiles under the name.
 */
public class ParentRecyclerViewAdapter extends SearchParentRecyclerViewAdapter {

    public ParentRecyclerViewAdapter(Context context, List<User> parents, onClickListener listener) {
        super(context, parents, listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (position < getItemCount()) {
            // The district, then the parent profiles; either may be missing.
            String district = ((Option) Utilities.getObjectById(holder.mParent.district, MyApplication.getInstance().getDistricts())).name;
            String profiles = Utilities.getStringArrayFromIds(holder.mParent.profiles, MyApplication.getInstance().getProfiles());
            ((TextView) holder.mView.findViewById(R.id.text_view_profile)).setText(district == null || district.isEmpty() ? profiles
                    : profiles.isEmpty() ? district : district + " · " + profiles);
        }
    }

    public interface onClickListener extends SearchParentRecyclerViewAdapter.onClickListener {
    }
}
