/*
 * Shows the filter categories as an expandable list. Each group row reads its selected count from
 * ActiveFilterManager every time it is drawn, and nothing is cached here. Each expanded group has
 * one child: a three-column grid backed by a new OptionsAdapter. That grid holds this adapter as
 * its filterSelectionHandler. When an option is tapped, the grid toggles the filter in
 * ActiveFilterManager, then calls updateSubtitleCount here, which redraws the groups with the new
 * count, and finally tells the optional FilterSelectionListener.
 */
package com.dalnevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;
import com.dalnevia.fragments.FilterSelectionListener;
import com.dalnevia.models.filters.Category;
import com.dalnevia.models.filters.Filter;
import com.dalnevia.models.filters.Option;
import com.dalnevia.utils.ActiveFilterManager;

import java.util.Collections;
import java.util.List;

/**
 * One group per filter category (title and the number of its options selected); a group expands
 * into one grid of its options. Ticking an option adds it to or removes it from the active filters
 * at once, then the category's count is updated and the listener told.
 */
public class FiltersExpandableListAdapter extends BaseExpandableListAdapter implements filterSelectionHandler {

    /**
     * Option buttons per grid row, e.g. seven options fill three rows of three, three and one.
     */
    private static final int GRID_COLUMNS = 3;

    private final Context context;
    /**
     * Kept by reference and indexed directly by group position, so group positions must stay
     * within its size.
     */
    private final List<Category> categories;
    @Nullable
    private final FilterSelectionListener listener;

    public FiltersExpandableListAdapter(@NonNull Context context, @NonNull List<Category> categories, @Nullable FilterSelectionListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category without options has nothing to expand.
        return getOptions(categories.get(groupPosition)).isEmpty() ? 0 : 1;
    }

    @Override
    public Category getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    /**
     * The one child of a group is its whole option list, which getChildView shows as a single
     * grid.
     */
    @Override
    public List<Option> getChild(int groupPosition, int childPosition) {
        return getOptions(categories.get(groupPosition));
    }

    /**
     * Ids are plain positions; hasStableIds returns false, so the list doesn't rely on them across
     * data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is reused as is; its title and subtitle are overwritten below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.filters_expandable_list_group, parent, false);
        Category category = getGroup(groupPosition);

        TextView titleTextView = view.findViewById(R.id.listTitle);
        TextView subTitleTextView = view.findViewById(R.id.listSubTitle);
        // Falls back to the category tag when it has no label.
        titleTextView.setText(category.getLabel() != null ? category.getLabel() : category.getTag());

        // Zero hides the subtitle line entirely instead of showing "0 selected".
        long count = ActiveFilterManager.shared().getActiveFilterCountForCategory(category);
        if (count > 0) {
            subTitleTextView.setText(context.getString(R.string.filters_selected, count));
            subTitleTextView.setVisibility(View.VISIBLE);
        } else {
            subTitleTextView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.filters_recycler_view, parent, false);
        RecyclerView grid = view.findViewById(R.id.filters_grid);
        // A reused child view keeps its layout manager, so one is only set the first time.
        if (grid.getLayoutManager() == null) {
            grid.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
        }
        // A new OptionsAdapter is made on every call, so the grid shows the options of the group
        // now bound, not of the group the view last showed.
        grid.setAdapter(new OptionsAdapter(getGroup(groupPosition), this, listener));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps on the child are handled by the option buttons inside the grid, not by the list.
        return false;
    }

    /**
     * The group views read the count again when redrawn.
     */
    @Override
    public void updateSubtitleCount(Category category, int count) {
        // The count argument is not used; this redraws the groups, and with them the expanded
        // grids.
        notifyDataSetChanged();
    }

    /**
     * A category whose options are null is treated as having none, both for expanding and for the
     * grid size.
     */
    private static List<Option> getOptions(Category category) {
        return category.getOptions() != null ? category.getOptions() : Collections.emptyList();
    }

    /**
     * The options of one category as toggle buttons; the selected ones are filled.
     */
    static class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

        /**
         * Static, so it holds no hidden reference to the outer adapter and reaches it only through
         * handler.
         */
        private final Category category;
        private final filterSelectionHandler handler;
        @Nullable
        private final FilterSelectionListener listener;

        OptionsAdapter(Category category, filterSelectionHandler handler, @Nullable FilterSelectionListener listener) {
            this.category = category;
            this.handler = handler;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_expandable_list_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Reads the same list that getItemCount sizes, so position always falls within it.
            holder.configure(getOptions(category).get(position));
        }

        @Override
        public int getItemCount() {
            return getOptions(category).size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView optionTextView;

            ViewHolder(@NonNull View view) {
                super(view);
                optionTextView = view.findViewById(R.id.expandedListItem);
            }

            void configure(Option option) {
                // A Filter pairs the category with the option. This pair is what
                // ActiveFilterManager adds, removes and looks up.
                Filter filter = new Filter(category, option);
                optionTextView.setText(option.getLabel());
                // The selected look is read from ActiveFilterManager on every bind, so a recycled
                // button shows its own option's state.
                showSelected(ActiveFilterManager.shared().containsActiveFilter(filter));

                // Set again on every bind, so the handler toggles the option now shown.
                optionTextView.setOnClickListener(v -> {
                    ActiveFilterManager manager = ActiveFilterManager.shared();
                    if (manager.containsActiveFilter(filter)) {
                        manager.removeActiveFilter(filter);
                    } else {
                        manager.setActiveFilter(filter);
                    }
                    // Reads the state again after the toggle instead of inverting the old value.
                    showSelected(manager.containsActiveFilter(filter));
                    // The long count from ActiveFilterManager is narrowed to int for the handler.
                    handler.updateSubtitleCount(category, (int) manager.getActiveFilterCountForCategory(category));
                    if (listener != null) {
                        listener.filterChanged();
                    }
                });
            }

            /**
             * The text colour follows the selected state (selector_filtering_button_text_color).
             */
            private void showSelected(boolean selected) {
                optionTextView.setSelected(selected);
                // Also swaps the background between the filled and unfilled button drawables.
                optionTextView.setBackgroundResource(selected ? R.drawable.vox_filter_button_selected : R.drawable.vox_filter_button_unselected);
            }
        }
    }
}
