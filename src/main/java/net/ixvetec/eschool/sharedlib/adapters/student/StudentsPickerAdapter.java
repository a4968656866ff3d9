/*
 * Lists students as cards, each showing the name, the grade-and-class text and a profile picture
 * chosen from gender and thumbnail. The adapter keeps the caller's list, so clear and addAll
 * change that list and redraw every row. A row fades in only when its position is higher than any
 * position animated so far, and detaching a row stops its running fade. Taps go to an optional
 * listener with the row's layout position.
 */
package net.ixvetec.eschool.sharedlib.adapters.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class StudentsPickerAdapter extends RecyclerView.Adapter<StudentsPickerAdapter.ViewHolder> {

    private List<Student> itemList;
    private Context context;

    /**
     * Holds the highest position that has faded in so far. It starts at -1 so that row 0 animates
     * on its first bind. clear does not reset it, so after clearing, rows up to the old highest
     * position appear without a fade.
     */
    private int lastPosition = -1;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView studentName, studentClass;
        private ImageView studentPhoto;
        public CardView container;

        public ViewHolder(final View itemView) {
            super(itemView);

            studentName = itemView.findViewById(R.id.item_student_picker_student_name);
            studentClass = itemView.findViewById(R.id.item_student_picker_student_class);
            studentPhoto = itemView.findViewById(R.id.item_student_picker_student_profile);
            container = itemView.findViewById(R.id.item_student_picker_root_layout);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so it can be set or replaced
                    // after the holders exist.
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });


        }

        public void clearAnimation() {
            container.clearAnimation();
        }

    }

    public StudentsPickerAdapter(List<Student> itemList) {
        this.itemList = itemList;
    }


    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.item_student_picker, parent, false);

        // Return a new holder instance
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Student student = itemList.get(position);
        holder.studentName.setText(student.StudentFirstNameLastName());
        holder.studentClass.setText(student.StudentGradeAndClass());
        PicManipulationUtility.SetStudentProfilePictureFromImageName(holder.studentPhoto, student.FK_Gender_ID, student.Thumbnail);

        // Binding always hands the row to setAnimation, which decides whether it fades.
        setAnimation(holder.container, position);
    }


    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops the fade when the card leaves the window, so a recycled view does not keep a
        // half-finished animation.
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The id is the Student's hashCode. This adapter never calls setHasStableIds, so
        // RecyclerView does not treat these ids as stable.
        return itemList.get(position).hashCode();
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void clear() {
        // This empties the caller's own list and redraws every row.
        itemList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Student> newItems) {
        // Appends to the caller's list, then redraws every row instead of notifying only the
        // inserted range.
        itemList.addAll(newItems);
        notifyDataSetChanged();
    }

}
