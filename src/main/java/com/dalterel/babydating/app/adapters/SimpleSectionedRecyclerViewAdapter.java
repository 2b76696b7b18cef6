package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a list's adapter and puts a header row (the section layout, its title in the given text
 * view) before the row at each section's first position. A section may also start at the end of
 * the list.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION_TYPE = Constants.TYPE_SECTION;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    private final List<Section> mSections = new ArrayList<>();

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextView;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            mTextView = view.findViewById(textResourceId);
        }
    }

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setSections(List<Section> sections) {
        mSections.clear();
        mSections.addAll(sections);
        Collections.sort(mSections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < mSections.size(); i++) {
            mSections.get(i).sectionedPosition = mSections.get(i).firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private Section sectionAt(int position) {
        for (Section section : mSections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /** The base adapter's position of a row, or -1 for a header. */
    public int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition == sectionedPosition) {
                return RecyclerView.NO_POSITION;
            }
            if (section.sectionedPosition < sectionedPosition) {
                offset++;
            }
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).mTextView.setText(section.title);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
