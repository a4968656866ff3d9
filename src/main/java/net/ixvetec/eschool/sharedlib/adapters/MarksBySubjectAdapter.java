/*
 * Recycler list of marks for one subject. Each row shows the period name, the letter on a
 * background from GradeColorUtil, and the numeric and maximum grades unless the mark is
 * elementary. Rows report taps to one optional listener, and clear and addAll change the shared
 * list and then rebind every row.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Mark;
import net.ixvetec.eschool.sharedlib.utils.GradeColorUtil;

/**
 * One mark per period for the chosen subject; same row rules as MarksByPeriodAdapter (elementary
 * marks show only the letter).
 */
public class MarksBySubjectAdapter extends RecyclerView.Adapter<MarksBySubjectAdapter.ViewHolder> {
    private List<Mark> itemList;
    /**
     * Set from the parent in onCreateViewHolder and used during binding for colour lookups, so
     * binding relies on a holder having been created first.
     */
    private Context context;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPeriodName, tvMarkLetter, tvGrade, tvMaxGrade;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvPeriodName = itemView.findViewById(R.id.item_marks_by_subject_period_name);
            tvMarkLetter = itemView.findViewById(R.id.item_marks_by_subject_mark_letter);
            tvGrade = itemView.findViewById(R.id.item_marks_by_subject_mark_grade);
            tvMaxGrade = itemView.findViewById(R.id.item_marks_by_subject_max_grade);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public MarksBySubjectAdapter(List<Mark> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_marks_by_subject, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mark item = itemList.get(position);

        // Visibility is set on every bind because holders are reused. An elementary mark hides
        // both grade fields; any other mark shows them.
        int gradeVisibility = item.IsElementary() ? View.GONE : View.VISIBLE;
        holder.tvGrade.setVisibility(gradeVisibility);
        holder.tvMaxGrade.setVisibility(gradeVisibility);

        // Marks with an FK_Period_ID of 4 or lower get the whole grade underlined, and later
        // periods get plain text. For example, period 3 shows an underlined mark and period 5 does
        // not. Setting plain text in the else branch also drops an underline left over from a
        // recycled row.
        if (item.FK_Period_ID <= 4) {
            SpannableString spanString = new SpannableString(item.Student_Course_Mark);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            holder.tvGrade.setText(spanString);
        } else {
            holder.tvGrade.setText(item.Student_Course_Mark);
        }

        holder.tvPeriodName.setText(item.Period_Name);
        holder.tvMarkLetter.setText(item.Mark_Letter);
        holder.tvMarkLetter.setBackgroundColor(GradeColorUtil.getGradeColor(context, item.Mark_Letter));
        // Letters containing D get black text and all others get white smoke, on top of the grade
        // colour background.
        if (item.Mark_Letter.contains("D"))
            holder.tvMarkLetter.setTextColor(ContextCompat.getColor(context, R.color.black));
        else
            holder.tvMarkLetter.setTextColor(ContextCompat.getColor(context, R.color.white_smoke));
        holder.tvMaxGrade.setText(item.Max_Marks);
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * clear and addAll work on the caller's list itself and use a full notifyDataSetChanged rather
     * than range notifications.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Mark> newItems) {
        itemList.addAll(newItems);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
