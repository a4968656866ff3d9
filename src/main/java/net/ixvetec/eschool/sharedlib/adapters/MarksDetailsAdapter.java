/*
 * Shows a list of mark categories in a RecyclerView, one row per MarkDetails with its category
 * name, the mark obtained and the maximum mark. The adapter keeps the list it is given and edits
 * it in place through clear and addAll, and each of these refreshes every row. A tap on a row goes
 * to the optional listener with that row's view and position.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.MarkDetails;

public class MarksDetailsAdapter extends RecyclerView.Adapter<MarksDetailsAdapter.ViewHolder> {
    private Context context;
    private List<MarkDetails> itemList;
    private int lastPosition = -1;

    private OnItemClickListener listener;

    /**
     * Looks up the three text views once per inflated row, so binding only sets text. The click
     * handler is installed here, once per holder, and reads the adapter's listener field at tap
     * time, so a listener set later still applies and a null one makes taps do nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCategoryName;
        public TextView tvCategoryGrade;
        public TextView tvCategoryMax;

        public ViewHolder(final View itemView) {
            super(itemView);

            tvCategoryName = itemView.findViewById(R.id.item_marks_details_category_name);
            tvCategoryGrade = itemView.findViewById(R.id.item_marks_details_category_grade);
            tvCategoryMax = itemView.findViewById(R.id.item_marks_details_category_max_grade);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so clear and addAll change that
     * same list and it must be mutable.
     */
    public MarksDetailsAdapter(List<MarkDetails> itemList) {
        this.itemList = itemList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_marks_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MarkDetails markDetails = itemList.get(position);

        holder.tvCategoryName.setText(markDetails.course_division_name);
        holder.tvCategoryGrade.setText(markDetails.course_division_mark);
        holder.tvCategoryMax.setText(markDetails.course_division_max_mark);
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<MarkDetails> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }
}
