/*
 * Shows Assignment records as RecyclerView rows and narrows them by a search string. Two lists are
 * kept: the full list passed to the constructor and the shown list that binding, counting and
 * removal read. They are the same object until a non-empty search runs, and an empty search makes
 * them the same object again. Filtering builds the narrowed list on a worker thread, and
 * publishResults swaps it in. When map navigation is on, row and pin taps go to the owning
 * AssignmentsFragment, and setAssignmentSelected picks which pin is drawn highlighted on the next
 * bind.
 */
package com.selrovik.adapters;

import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovik.R;
import com.selrovik.data.models.Assignment;
import com.selrovik.fragments.AssignmentsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Filterable so a search box can call getFilter().filter(query). The fragment argument
 * must be an AssignmentsFragment whenever hasMapNavIcon is true, because the click handlers cast
 * it.
 */
public class MeterListAdapter extends RecyclerView.Adapter<MeterListAdapter.ViewHolder> implements Filterable {

    // Class Variables.
    private final List<Assignment> assignments;
    /**
     * Rows currently shown; this starts as the same list object as assignments and is replaced as
     * a whole by publishResults.
     */
    private List<Assignment> filteredAssignments;
    private final boolean hasMapNavIcon;
    /**
     * Id of the assignment whose pin uses the accent icon; it starts at 0 until
     * setAssignmentSelected is called.
     */
    private int assignmentSelected;

    private Fragment fragment;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parentLayout;
        TextView textViewMeterNumber, textViewLocation, textViewTasks;

        ImageButton btnLocateMeter;
        ImageView imageViewSubmitted;

        public ViewHolder(View itemView) {
            super(itemView);
            // Get a reference to the views for the list of items.
            parentLayout = itemView.findViewById(R.id.parent_layout);
            textViewMeterNumber = itemView.findViewById(R.id.textViewMeterNumber);
            textViewLocation = itemView.findViewById(R.id.textViewLocation);
            textViewTasks = itemView.findViewById(R.id.textViewTasks);
            btnLocateMeter = itemView.findViewById(R.id.btnLocateMeter);
            imageViewSubmitted = itemView.findViewById(R.id.imageViewSubmitted);
        }
    }

    public MeterListAdapter(List<Assignment> assignments, boolean hasMapNavIcon, Fragment fragment) {
        this.assignments = assignments;
        this.filteredAssignments = assignments;
        this.hasMapNavIcon = hasMapNavIcon;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_meter_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions index the shown list, not the full one, so the same assignment can sit at a
        // different position once a search is applied.
        final Assignment assignment = filteredAssignments.get(position);
        holder.textViewMeterNumber.setText(assignment.meter);
        // moreInfo must be non-null because isEmpty is called on it; an empty value is replaced by
        // the placeholder text.
        holder.textViewLocation.setText(!assignment.moreInfo.isEmpty() ? assignment.moreInfo : "Location info not provided");

        // Make first letter of each assignment task upper case before adding it to the list.
        List<String> tasksCapsWords = new ArrayList<>();
        for (String task : assignment.tasks) {
            tasksCapsWords.add(task.substring(0, 1).toUpperCase() + task.substring(1));
        }
        // For tasks ["read", "inspect"] this shows "|  Read, Inspect"; an empty task list leaves
        // just "|  ".
        holder.textViewTasks.setText(String.format("|  %s", TextUtils.join(", ", tasksCapsWords)));
        holder.textViewTasks.setVisibility(View.VISIBLE);

        // If this assignment list will display the map nav button...
        if (hasMapNavIcon) {
            // Handle click events.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AssignmentsFragment) fragment).performListClick(assignment, position);
                }
            });
            if (assignment.coordinates != null) {
                holder.btnLocateMeter.setVisibility(View.VISIBLE);
                // If this assignment is currently selected.
                if (assignmentSelected == assignment.id) {
                    holder.btnLocateMeter.setImageResource(R.drawable.ic_pin_drop_accent);
                } else {
                    holder.btnLocateMeter.setImageResource(R.drawable.ic_pin_drop);
                }
                holder.btnLocateMeter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AssignmentsFragment) fragment).locateMeterOnMap(assignment.id, holder.btnLocateMeter);
                    }
                });
            } else {
                // Assignments without coordinates hide the pin, which also hides a pin left
                // visible by a recycled row.
                holder.btnLocateMeter.setVisibility(View.GONE);
            }
        }
        // Set both ways, since a recycled row may have shown a submitted assignment.
        holder.imageViewSubmitted.setVisibility(assignment.submitted ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return filteredAssignments.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String filterString = charSequence.toString().toLowerCase();

                // An empty query hands back the full list object itself, so the shown list and the
                // full list become the same object again, which removeAssignment checks for.
                List<Assignment> filteredList = assignments;
                if (!filterString.isEmpty()) {

                    filteredList = new ArrayList<>();

                    for (Assignment assignment : assignments) {
                        // moreInfo is lowercased before comparing but meter is matched as stored,
                        // so the query "ab" matches meter "ab12" but not "AB12", while moreInfo
                        // "North Gate" matches "gate".
                        if (assignment.meter.startsWith(filterString) || assignment.moreInfo.toLowerCase().contains(filterString)) {
                            filteredList.add(assignment);
                        }
                    }
                }
                // The shown list is swapped in publishResults, on the UI thread, right before the
                // views are notified.
                FilterResults filteredResults = new FilterResults();
                filteredResults.values = filteredList;
                return filteredResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing the reference rather than copying into it leaves the full list
                // untouched, so later searches start again from every assignment.
                filteredAssignments = (List<Assignment>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Takes the row at a shown position out of the shown list and, while a search narrows it, out
     * of the full list too; the caller notifies the views.
     */
    public Assignment removeAssignment(int position) {
        Assignment assignment = filteredAssignments.remove(position);
        // Reference check: with no search active both fields are one list, and the first removal
        // already updated it. During a search the same object is also removed from the full list,
        // so clearing the search does not bring it back.
        if (filteredAssignments != assignments) {
            assignments.remove(assignment);
        }
        return assignment;
    }

    /**
     * Only stores the id; pins change when rows are next bound, so the caller has to notify the
     * adapter to repaint them.
     */
    public void setAssignmentSelected(int assignmentSelected) {
        this.assignmentSelected = assignmentSelected;
    }

}
