/*
 * Fills a list view with one row per calendar event, showing the time of the ReservedAppointment
 * stored as the event's data and colouring the row's button by whether that slot is reserved.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.ArrayList;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.ReservedAppointment;

public class ScheduleAppointmentAdapter extends ArrayAdapter<Event> {
    public ScheduleAppointmentAdapter(Context context, ArrayList<Event> events) {
        // The resource id 0 is never used, because getView inflates item_appointment itself.
        super(context, 0, events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event event = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_appointment, parent, false);
        }

        TextView tvAppointment = convertView.findViewById(R.id.item_appointment_text);
        Button bAppointment = convertView.findViewById(R.id.item_appointment_button);

        // Every event in the list must carry a ReservedAppointment as its data; anything else
        // fails the cast, and null data fails when its time is read.
        ReservedAppointment reservedAppointment = (ReservedAppointment) event.getData();

        tvAppointment.setText(reservedAppointment.time);

        // Both branches set a colour so a reused row does not keep the last slot's state: reserved
        // slots get negative_color and free ones get positive_color.
        if (reservedAppointment.isReserved) {
            bAppointment.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.negative_color));
        } else {
            bAppointment.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.positive_color));
        }

        return convertView;
    }
}
