/*
 * Shows Mark records as RecyclerView rows, each with a subject name, a letter, a grade and a
 * maximum grade. The adapter keeps the list the caller passed in, so clear and addAll change that
 * same list and then redraw every row. Every bind fades the row in again, and detaching a row
 * stops its running fade. Row taps go to an optional listener together with the row's layout
 * position.
 */
package net.ixvetec.eschool.sharedlib.adapters.student;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Mark;
import net.ixvetec.eschool.sharedlib.utils.GradeColorUtil;

public class MarksByPeriodAdapter extends RecyclerView.Adapter<MarksByPeriodAdapter.ViewHolder> {
    private List<Mark> itemList;
    private Context context;

    private int lastPosition = -1;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSubjectName, tvMarkLetter, tvGrade, tvMaxGrade;
        public LinearLayout llContainer;


        public ViewHolder(final View itemView) {
            super(itemView);

            tvSubjectName = itemView.findViewById(R.id.item_marks_by_period_subject_name);
            tvMarkLetter = itemView.findViewById(R.id.item_marks_by_period_mark_letter);
            tvGrade = itemView.findViewById(R.id.item_marks_by_period_mark_grade);
            tvMaxGrade = itemView.findViewById(R.id.item_marks_by_period_max_grade);
            llContainer = itemView.findViewById(R.id.item_marks_by_period_root_layout);

            // The listener field is read when the tap happens, so a listener set after this holder
            // was created still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });


        }


        public void clearAnimation() {
            llContainer.clearAnimation();

        }


    }

    public MarksByPeriodAdapter(List<Mark> itemList) {
        this.itemList = itemList;
        // Stable ids come from getItemId, which uses each Mark's hashCode.
        setHasStableIds(true);
    }


    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context is kept for onBindViewHolder, which needs it to resolve the letter's
        // background and text colours.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.item_marks_by_period, parent, false);

        // Return a new holder instance
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Mark item = itemList.get(position);

        String subjectName = item.Subject_Name;
        String sMarkLetter = item.Mark_Letter;
        String sGrade = item.Student_Course_Mark;
        String sMaxGrade = item.Max_Marks;

        // Elementary marks hide the numeric grade and the maximum. Other marks set both back to
        // VISIBLE, because a recycled holder may still have GONE from an elementary row it showed
        // earlier.
        if (item.IsElementary()) {
            holder.tvGrade.setVisibility(View.GONE);
            holder.tvMaxGrade.setVisibility(View.GONE);

        } else {
            holder.tvGrade.setVisibility(View.VISIBLE);
            holder.tvMaxGrade.setVisibility(View.VISIBLE);
        }

        // Grades for periods with an id of 4 or less are underlined along their whole length. For
        // example, FK_Period_ID 3 shows the grade underlined, while 5 shows it as plain text.
        if (itemList.get(position).FK_Period_ID <= 4) {
            SpannableString spanString = new SpannableString(sGrade);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            holder.tvGrade.setText(spanString);
        } else {
            holder.tvGrade.setText(sGrade);
        }

        holder.tvSubjectName.setText(subjectName);
        holder.tvMarkLetter.setText(sMarkLetter);

        // GradeColorUtil picks the background colour from the letter. Any letter containing "D",
        // such as "D+", gets black text, and every other letter gets white smoke.
        holder.tvMarkLetter.setBackgroundColor(GradeColorUtil.getGradeColor(context, sMarkLetter));
        if (sMarkLetter.contains("D"))
            holder.tvMarkLetter.setTextColor(ContextCompat.getColor(context, R.color.black));
        else
            holder.tvMarkLetter.setTextColor(ContextCompat.getColor(context, R.color.white_smoke));

        holder.tvMaxGrade.setText(sMaxGrade);

        // The fade starts on every bind, including when a row scrolls back into view.
        setAnimation(holder.llContainer, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Fades in every bound view
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        // The fade goes from fully transparent to opaque over 1000 ms.
        anim.setDuration(1000);
        viewToAnimate.startAnimation(anim);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops the fade when the row leaves the window, so a recycled view does not carry a
        // half-finished animation into its next position.
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The Mark's int hashCode is widened to a long to serve as the row id.
        return itemList.get(position).hashCode();
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * This empties the list that was passed to the constructor, not a copy of it.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the caller's list, then redraws every row instead of notifying only the inserted
     * range.
     */
    public void addAll(List<Mark> newItems) {
        itemList.addAll(newItems);
        notifyDataSetChanged();
    }
}
