/*
 * Supplies the rows of a MaterialDialog list from which the user picks one student. The dialog
 * hands itself to the adapter through setDialog, and rows are filled only once that has happened.
 * A tap looks up the row's adapter position and passes the dialog, the index and the Student to
 * the Callback. The students are held in the adapter's own list, which grows through add or
 * addAll.
 */
package net.ixvetec.eschool.sharedlib.adapters.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDAdapter;

import java.util.ArrayList;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class StudentPickerAdapter extends RecyclerView.Adapter<StudentPickerAdapter.SimpleListVH> implements MDAdapter {
    public interface Callback {
        void onItemSelected(MaterialDialog dialog, int index, Student student);
    }

    private Callback callback;
    private MaterialDialog dialog;
    private List<Student> items;

    public StudentPickerAdapter(Callback callback) {
        // The list starts empty; 4 is only its initial capacity.
        items = new ArrayList<>(4);
        this.callback = callback;
    }

    public void add(Student item) {
        items.add(item);
        // The new item always sits at the end, so only that one row is reported as inserted. For
        // example, the third add notifies position 2.
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public Student getItem(int index) {
        return items.get(index);
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public SimpleListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleListVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_title_subtitle_picture, parent, false), this);
    }

    @Override
    public void onBindViewHolder(SimpleListVH holder, int position) {
        // While no dialog has been set, a bound row keeps whatever the layout or an earlier bind
        // left in it.
        if (dialog != null) {
            Student student = items.get(position);

            // The picture is chosen from the student's gender id and thumbnail name.
            PicManipulationUtility.SetStudentProfilePictureFromImageName(holder.icon, student.FK_Gender_ID, student.Thumbnail);

            holder.title.setText(student.StudentFirstNameLastName());
            holder.subtitle.setText(student.StudentGradeAndClass());

            // Applies the dialog builder's regular font to the title, so the rows match the rest
            // of the dialog's text.
            dialog.setTypeface(holder.title, dialog.getBuilder().getRegularFont());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void addAll(List<Student> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }


    static class SimpleListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final StudentPickerAdapter adapter;

        SimpleListVH(View itemView, StudentPickerAdapter adapter) {
            super(itemView);
            // The icon and title use platform ids, while the subtitle uses an app id, so the item
            // layout has to declare all three.
            icon = itemView.findViewById(android.R.id.icon);
            title = itemView.findViewById(android.R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            this.adapter = adapter;
            // The holder itself handles taps and reaches the callback, dialog and items through
            // the adapter reference.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while the list is changing; such a tap is
            // ignored.
            if (adapter.callback != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                adapter.callback.onItemSelected(adapter.dialog, getAdapterPosition(), adapter.getItem(getAdapterPosition()));
        }

    }
}
