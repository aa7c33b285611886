package in.fennevex.Adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import in.fennevex.Model.Requirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The store's list: items needed by every home in reach, with the same rows and cart counter as
 * RequirementListAdapter, but each change is sent with the row's own home and the source "store".
 */
public class StoreRequirementListAdapter extends RequirementListAdapter implements Filterable {

    /**
     * The shown rows: the caller's list itself, refilled in place by update and by the filter.
     */
    private final List<Requirement> requirementList;
    /**
     * The full list the filter searches: the one given to the constructor, or the last update.
     */
    private List<Requirement> requirementListAll;

    public StoreRequirementListAdapter(Context context, List<Requirement> requirementList) {
        super(context, requirementList, null);
        this.requirementList = requirementList;
        this.requirementListAll = requirementList;
    }

    /**
     * Shows every row of the given list, which the filter then searches.
     */
    public void update(ArrayList<Requirement> list) {
        requirementListAll = list;
        requirementList.clear();
        requirementList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected String getHomeId(Requirement requirement) {
        return requirement.getHome_id();
    }

    @Override
    protected String getSource() {
        return "store";
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Keeps the rows whose name, description or home name contains the text, ignoring case.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String keyword = constraint.toString().trim().toLowerCase(Locale.getDefault());
            List<Requirement> filtered = new ArrayList<>();
            for (Requirement requirement : requirementListAll) {
                if (requirement.getName().toLowerCase(Locale.getDefault()).contains(keyword)
                        || requirement.getDescription().toLowerCase(Locale.getDefault()).contains(keyword)
                        || requirement.getHome_name().toLowerCase(Locale.getDefault()).contains(keyword)) {
                    filtered.add(requirement);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            requirementList.clear();
            requirementList.addAll((List<Requirement>) results.values);
            notifyDataSetChanged();
        }
    };
}
