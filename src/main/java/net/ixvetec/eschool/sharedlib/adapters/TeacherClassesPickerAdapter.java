/*
 * Binds a caller-owned list of teacher classes to picker rows, one row per element, and reports
 * taps through one optional listener. Each holder looks up its two text views once. Binding sets
 * the texts and hides the second line when the class has no grade-and-class text. The list is read
 * on every bind and count, so the caller must notify the adapter after changing it.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;

/**
 * Teacher classes in the class picker dialog: course name over grade-class. The synthetic
 * "all classes" entry has an empty grade-class line, which is then hidden.
 */
public class TeacherClassesPickerAdapter extends RecyclerView.Adapter<TeacherClassesPickerAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller keeps ownership of it.
     */
    private List<TeacherClass> itemList;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseName, tvGradeAndClass;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvCourseName = itemView.findViewById(R.id.item_teacher_class_picker_course);
            tvGradeAndClass = itemView.findViewById(R.id.item_teacher_class_picker_class);

            // Attached once per holder, the handler reads the listener field at tap time, so a
            // listener set after rows exist still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setOnItemClickListener is called are dropped.
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public TeacherClassesPickerAdapter(List<TeacherClass> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_class_picker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TeacherClass teacherClass = itemList.get(position);
        String gradeAndClass = teacherClass.TeacherGradeAndClass("");
        holder.tvCourseName.setText(teacherClass.Course_Name);
        holder.tvGradeAndClass.setText(gradeAndClass);
        // The visibility is set on every bind because a recycled holder keeps the previous row's
        // state. GONE frees the line's space so the course name stands alone.
        holder.tvGradeAndClass.setVisibility(gradeAndClass.equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
