/*
 * Shows teacher appointments in a RecyclerView, one card per appointment. Each card shows student,
 * parent, course, class, date and time, and the student's photo. A coloured strip marks whether
 * the appointment lies after the moment of binding. The adapter edits the list given to its
 * constructor in place through clear and addAll. Row clicks go to one optional listener with the
 * row's layout position.
 */
package net.ixvetec.eschool.rbs_erp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import net.ixvetec.eschool.rbs_erp.R;
import net.ixvetec.eschool.sharedlib.models.TeacherAppointment;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

/**
 * Lists teacher appointments.
 */
public class TeacherAppointmentsAdapter
        extends RecyclerView.Adapter<TeacherAppointmentsAdapter.ViewHolder> {

    private List<TeacherAppointment> itemList;
    private OnItemClickListener listener;

    private Context context;
    /**
     * Compared against each bound position in setAnimation to decide whether the card slides in.
     */
    private int lastPosition = -1;

    public TeacherAppointmentsAdapter(List<TeacherAppointment> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    @Override
    public TeacherAppointmentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached for the bind and animation code, which need it to resolve colours and load the
        // animation resource. RecyclerView creates a holder before it binds one, so the field is
        // set by the time onBindViewHolder runs.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_teacher_appointment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TeacherAppointmentsAdapter.ViewHolder holder, int position) {
        TeacherAppointment appointment = itemList.get(position);

        Calendar today = Calendar.getInstance();

        holder.appointmentColor.setBackgroundColor(ContextCompat.getColor(context, R.color.positive_color));
        // Calendar.after compares instants, so an appointment at any later moment, even later
        // today, gets the positive colour. One at or before the current millisecond, including
        // earlier the same day, gets the negative colour.
        if (appointment.date.after(today))
            holder.appointmentColor.setBackgroundColor(ContextCompat.getColor(context, R.color.positive_color));
        else
            holder.appointmentColor.setBackgroundColor(ContextCompat.getColor(context, R.color.negative_color));

        holder.studentName.setText(appointment.student.Student_Name);
        holder.parentName.setText(appointment.parent.Parent_Name);
        holder.course.setText(appointment.teacherClass.Course_Name);
        holder.studentClass.setText(appointment.teacherClass.TeacherGradeAndClass(""));
        holder.course.setText(appointment.teacherClass.Course_Name);

        // Calendar.MONTH counts from zero, hence the +1, and no zero padding is applied.
        // DAY_OF_MONTH 5 and MONTH 2 print as "5/3/" followed by the year.
        holder.appointment_date.setText(String.format("%s/%s/%s",
                appointment.date.get(Calendar.DAY_OF_MONTH),
                appointment.date.get(Calendar.MONTH) + 1,
                appointment.date.get(Calendar.YEAR)));

        holder.appointment_time.setText(appointment.Timing);


        // The photo is set from the student's thumbnail name, with the gender id passed alongside
        // it.
        PicManipulationUtility.SetStudentProfilePictureFromImageName(holder.studentPhoto, appointment.student.FK_Gender_ID, appointment.student.Thumbnail);

        setAnimation(holder.container, position);
    }

    private void setAnimation(View viewToAnimate, int position){
        if(position > lastPosition){
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);

        }
    }

    /**
     * Stops any slide still running on the card when the row leaves the window, so a recycled card
     * does not carry it into its next bind.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    @Override
    public long getItemId(int position){
        // The item id is the appointment's hashCode widened to long. Two appointments with equal
        // hash codes therefore report the same id.
        return itemList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }



    /**
     * The adapter holds the caller's list object rather than a copy, so clearing here empties it
     * for the caller too. notifyDataSetChanged then makes every visible row rebind.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the shared list and rebinds everything. Duplicates are not filtered.
     */
    public void addAll(List<TeacherAppointment> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView container;

        public TextView studentName;
        public ImageView studentPhoto;
        public TextView parentName;
        public TextView course;
        public TextView studentClass;
        public TextView appointment_date;
        public TextView appointment_time;

        public View appointmentColor;

        public ViewHolder(View itemView) {
            super(itemView);
            studentName = itemView.findViewById(R.id.item_teacher_appointment_student_name);
            parentName = itemView.findViewById(R.id.item_teacher_appointment_parent_name);
            course = itemView.findViewById(R.id.item_teacher_appointment_course);
            studentClass = itemView.findViewById(R.id.item_teacher_appointment_class);
            appointment_date = itemView.findViewById(R.id.item_teacher_appointment_date);
            appointment_time = itemView.findViewById(R.id.item_teacher_appointment_time);
            studentPhoto = itemView.findViewById(R.id.item_teacher_appointment_student_photo);
            appointmentColor = itemView.findViewById(R.id.item_teacher_appointment_color);
            container = itemView.findViewById(R.id.item_teacher_appointment_root_layout);


            // The listener is read at click time, not captured here, so a listener set after
            // holders exist still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition is the row's index in the latest layout pass; callers
                        // use it to index the appointment list.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }

        public void clearAnimation() {
            container.clearAnimation();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
