/*
 * Recycler grid of a teacher class's students. Each cell shows the student's first-and-last name
 * and a profile picture chosen by PicManipulationUtility from the gender id and thumbnail name.
 * Cell taps go, with their position, to one optional listener.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

/**
 * Students of a teacher class, photo-over-name grid cells. The only caller asks for layoutMode
 * "grid", so that is the one layout.
 */
public class StudentClassDetailsAdapter extends RecyclerView.Adapter<StudentClassDetailsAdapter.ViewHolder> {
    private List<Student> itemList;

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivStudentPhoto;
        public TextView tvStudentName;

        public ViewHolder(final View itemView) {
            super(itemView);
            ivStudentPhoto = itemView.findViewById(R.id.item_student_class_photo);
            tvStudentName = itemView.findViewById(R.id.item_student_class_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setOnItemClickListener are dropped. The reported position
                    // is the last layout position.
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    public StudentClassDetailsAdapter(List<Student> itemList, String layoutMode) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same grid cell layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_class_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Student student = itemList.get(position);
        holder.tvStudentName.setText(student.StudentFirstNameLastName());
        // The picture is set on every bind, so a recycled cell is repointed at the current
        // student.
        PicManipulationUtility.SetStudentProfilePictureFromImageName(holder.ivStudentPhoto, student.FK_Gender_ID, student.Thumbnail);
    }

    @Override
    public long getItemId(int position) {
        // The id is the Student's hashCode widened to long, so it stays the same across refreshes
        // only as far as Student's hashCode does.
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
