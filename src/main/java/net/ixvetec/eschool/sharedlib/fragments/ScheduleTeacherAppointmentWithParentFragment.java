/*
 * Lets a parent book, view or cancel one meeting slot with one teacher on behalf of one student.
 * The fragment is built through newInstance, which passes both objects as JSON, and onCreateView
 * rebuilds them, wires the views and starts loadParentsAppointments. That request either shows an
 * upcoming booking with this teacher or goes on to loadTeacherAppointments, which turns weekly
 * office hours and reserved slots into calendar events from tomorrow to the end of the month two
 * months ahead. Tapping a day fills the list from those events, tapping a free slot calls
 * reserveAppointment, and the cancel button calls cancelAppointment. Both reload the parent's
 * bookings on success, so the screen switches between the booking card and the calendar.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.OfficeHoursAdapter;
import net.ixvetec.eschool.sharedlib.adapters.ScheduleAppointmentAdapter;
import net.ixvetec.eschool.sharedlib.models.Appointment;
import net.ixvetec.eschool.sharedlib.models.OfficeHours;
import net.ixvetec.eschool.sharedlib.models.ParentAppointment;
import net.ixvetec.eschool.sharedlib.models.ReservedAppointment;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.utils.Alerts;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.CrashReporting;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTeacherAppointmentWithParentFragment extends Fragment {

    /**
     * Adapter for the day's slot list. It is bound to the appointments list below, so that list
     * must be changed in place and never reassigned.
     */
    private ScheduleAppointmentAdapter adapter;
    private Teacher teacher;
    /**
     * Day cursor for the booking range. loadTeacherAppointments resets it to tomorrow at midnight,
     * then its success callback advances this same object day by day, so afterwards it sits one
     * day past the range end.
     */
    private Calendar start;
    /**
     * Events for the day currently shown in the list. populateAppointmentsList refills it from the
     * calendar, and the item click handler reads each event's data as a ReservedAppointment.
     */
    private ArrayList<Event> appointments;
    private CompactCalendarView compactCalendar;
    /**
     * Week day names in the order the server returned them. These are the group rows of the office
     * hours list.
     */
    private List<String> officeHoursDays = new ArrayList<>();
    private OfficeHoursAdapter officeHoursAdapter;
    /**
     * Maps each week day name in officeHoursDays to that day's slot labels. Together with
     * officeHoursDays it feeds OfficeHoursAdapter.
     */
    private HashMap<String, List<String>> officeHoursTimes;

    private TextView tvDateTitle, tvStatusText, tvTeacherName, tvScheduledAppointmentDate, tvScheduledAppointmentTimeFrom;
    private TextView tvScheduledAppointmentTimeTo, tvReservedAppointmentId;
    private RelativeLayout rlAppointmentScheduledLayout;
    private LinearLayout llCalendarLayout, llNoAppointmentsLayout;
    private ProgressBar progBar;
    private FrameLayout flRootLayout;
    private Context context;
    /**
     * Tracks whether the calendar is expanded. It starts true and flips on every hide button
     * click, which also picks the arrow icon.
     */
    private boolean calendarIsVisible = true;

    /**
     * Endpoints for the four requests this screen makes. They are read once from Api when the
     * fragment is constructed.
     */
    private String LoadTeacherAppointmentsUrl = Api.eschoolApi.GetTeacherAppointments;
    private String loadParentAppointmentsUrl = Api.eschoolApi.GetParentAppointments;
    private String reserveParentAppointmentUrl = Api.eschoolApi.ReserveTeacherAppointmentForParent;
    private String deleteParentAppointmentUrl = Api.eschoolApi.RemoveAppointment;
    private Student student;

    /**
     * Packs the teacher and student into the arguments bundle as Gson JSON strings under fixed
     * keys. onCreateView reads those same keys back, so the keys must stay in step on both sides.
     */
    public static ScheduleTeacherAppointmentWithParentFragment newInstance(Teacher teacher, Student student) {

        Bundle args = new Bundle();
        Gson gson = new Gson();
        String teacherObjectJson = gson.toJson(teacher);
        String studentObjectJson = gson.toJson(student);
        args.putString("teacherJsonObject", teacherObjectJson);
        args.putString("studentJsonObject", studentObjectJson);
        ScheduleTeacherAppointmentWithParentFragment fragment = new ScheduleTeacherAppointmentWithParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the screen, restores teacher and student from the arguments, and binds the adapters
     * to lists owned by this fragment. It then starts the parent bookings request, which decides
     * whether the calendar or the booking card is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        CrashReporting.LogActivity(context = getContext());
        // The context field is assigned on the line above. Everything later in the fragment,
        // including the network callbacks, uses it.
        View view = inflater.inflate(R.layout.fragment_schedule_teacher_appointment_with_parent, container, false);

        flRootLayout = view.findViewById(R.id.schedule_appointment_root_layout);

        ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage(getResources().getString(R.string.loading));
        pd.setCancelable(false);

        Gson gson = new Gson();
        String teacherObjectJson = getArguments().getString("teacherJsonObject");
        String studentObjectJson = getArguments().getString("studentJsonObject");
        // Throws if getArguments() is null, so the fragment must be created through newInstance.
        teacher = gson.fromJson(teacherObjectJson, Teacher.class);
        student = gson.fromJson(studentObjectJson, Student.class);

        final Calendar currentCalendar = DateUtil.getInstance(context);
        // Moves the calendar one day ahead, since booking starts tomorrow. loadTeacherAppointments
        // uses the same offset.
        currentCalendar.add(Calendar.DATE, 1);

        llCalendarLayout = view.findViewById(R.id.schedule_appointment_calendar_layout);
        final ListView appointmentsList = view.findViewById(R.id.schedule_appointment_list_view);
        final ExpandableListView officeHoursList = view.findViewById(R.id.schedule_appointment_office_hours_list);
        final TextView tvMonthTitle = view.findViewById(R.id.schedule_appointment_month_name);
        tvDateTitle = view.findViewById(R.id.schedule_appointment_date_name);
        final Button btnHideCalendar = view.findViewById(R.id.schedule_appointment_hide_button);
        tvStatusText = view.findViewById(R.id.schedule_appointment_status);
        progBar = view.findViewById(R.id.schedule_appointment_progressBar);

        rlAppointmentScheduledLayout = view.findViewById(R.id.schedule_appointment_reserved_appointment_layout);

        llNoAppointmentsLayout = view.findViewById(R.id.schedule_appointment_not_available_layout);
        tvTeacherName = view.findViewById(R.id.schedule_appointment_teacher_name);
        tvScheduledAppointmentDate = view.findViewById(R.id.schedule_appointment_date);
        tvScheduledAppointmentTimeFrom = view.findViewById(R.id.schedule_appointment_from_time);
        tvScheduledAppointmentTimeTo = view.findViewById(R.id.schedule_appointment_to_time);
        Button cancelButton = view.findViewById(R.id.schedule_appointment_cancel_appointment);
        tvReservedAppointmentId = view.findViewById(R.id.schedule_appointment_reserved_appointment_id);

        appointments = new ArrayList<>();
        // These lists are created here before the adapters, which keep references to them. Later
        // loads clear and refill them instead of replacing them.
        officeHoursDays = new ArrayList<>();
        officeHoursTimes = new HashMap<>();

        adapter = new ScheduleAppointmentAdapter(getContext(), appointments);
        appointmentsList.setAdapter(adapter);

        officeHoursAdapter = new OfficeHoursAdapter(getContext(), officeHoursDays, officeHoursTimes);
        officeHoursList.setAdapter(officeHoursAdapter);

        compactCalendar = view.findViewById(R.id.schedule_appointment_compact_calendar_view);
        // The week starts on Sunday, which fits the day_id check in loadTeacherAppointments that
        // compares against Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7.
        compactCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        compactCalendar.setUseThreeLetterAbbreviation(true);

        // Start the calendar at tomorrow
        compactCalendar.setCurrentDate(currentCalendar.getTime());

        // Year and day name are formatted in English first. The day name is swapped for its Arabic
        // form only when the device language code is "ar".
        String currentDate = new SimpleDateFormat("yyyy", Locale.ENGLISH).format(currentCalendar.getTime());
        String englishDayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(currentCalendar.getTime());
        String currentDayName = Locale.getDefault().getLanguage().equals("ar") ?
                DateUtil.GetArabicDateNameFromEnglishDate(englishDayName) : englishDayName;

        // Set current month and year
        tvMonthTitle.setText(String.format(Locale.US, "%tB, %s", currentCalendar, currentDate));
        // %tD renders the calendar as month/day/two-digit-year, with slashes and zero padding.
        tvDateTitle.setText(String.format(Locale.US, "%s, %tD", currentDayName, currentCalendar));
        // Set listener for any date that was clicked
        compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date date) {
                // Shows the slots of the tapped day from events already added to the calendar,
                // without any network call.
                populateAppointmentsList(date);
            }

            @Override
            public void onMonthScroll(Date date) {
                // Moves the calendar's current date to the date the scroll reports. The title then
                // takes its month from that date and its year from the first day of the month now
                // shown.
                Calendar dateCalendar = DateUtil.getInstance(context);
                dateCalendar.setTime(date);
                compactCalendar.setCurrentDate(dateCalendar.getTime());

                tvMonthTitle.setText(String.format(Locale.US, "%tB, %s", dateCalendar, new SimpleDateFormat("yyyy", Locale.ENGLISH)
                        .format(compactCalendar.getFirstDayOfCurrentMonth())));
                Log.d(Api.TAG(), "Month was scrolled to: " + date);
            }
        });

        // Tapping a row opens a confirmation only when the slot is free. Rows for reserved slots
        // do nothing.
        appointmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                final Calendar appointmentCalender = DateUtil.getInstance(context);
                // The position index i matches the appointments list, because the adapter was
                // built on that list.
                appointmentCalender.setTimeInMillis(appointments.get(i).getTimeInMillis());
                final ReservedAppointment appointment = (ReservedAppointment) appointments.get(i).getData();
                // Formats the date as month/day/year. This string is sent as selectedDate when the
                // slot is reserved.
                final String strDate = DateUtil.GetDateFormat_M_D_Y(appointmentCalender);
                if (!appointment.isReserved) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                            .title(R.string.appointment_reservation_title)
                            .content(String.format(
                                    "%s %s%s %s",
                                    getResources().getString(R.string.appointment_reservation_message),
                                    strDate,
                                    getResources().getString(R.string.appointment_reservation_message_2),
                                    appointment.time
                            ))
                            .positiveText(R.string.appointment_reservation_confirm)
                            .negativeText(android.R.string.cancel)
                            .positiveColorRes(R.color.positive_color)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // A reservation needs the user's default email, because
                                    // reserveAppointment sends it as parentEmail. When it is empty
                                    // an error is shown and no request is made.
                                    if(TokenAttributes.getUserDefaultEmail(context).equals(""))
                                    {
                                        Alerts.ErrorDefaultEmailNotSet(context, flRootLayout);
                                    }
                                    else {
                                        reserveAppointment(strDate, appointment, appointmentCalender);
                                    }
                                }
                            })
                            .build();
                    dialog.show();
                }
            }
        });

        btnHideCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses or expands the calendar, then shows the arrow that points the way the
                // next tap will move it.
                if (calendarIsVisible) {
                    compactCalendar.hideCalendarWithAnimation();
                    btnHideCalendar.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_down_white_24dp), null, null, null);
                } else {
                    compactCalendar.showCalendarWithAnimation();
                    btnHideCalendar.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_up_white_24dp), null, null, null);
                }
                calendarIsVisible = !calendarIsVisible;
            }
        });

        // Asks for confirmation first. cancelAppointment then uses the appointment id last written
        // into tvReservedAppointmentId.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog cancelDialog = new MaterialDialog.Builder(getContext())
                        .content(R.string.appointment_cancellation_confirm)
                        .positiveText(R.string.yes)
                        .negativeText(android.R.string.no)
                        .positiveColorRes(R.color.negative_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                cancelAppointment();
                            }
                        })
                        .build();
                cancelDialog.show();
            }
        });

        // Initial load of parent's data
        loadParentsAppointments();
        return view;
    }

    /**
     * Loads the teacher's weekly office hours and existing reservations, then adds one calendar
     * event for each office hour slot on every matching day. The range runs from tomorrow to the
     * last day of the month two months ahead. It is called only after the parent is found to have
     * no upcoming booking with this teacher.
     */
    public void loadTeacherAppointments() {

        // Set start days for booking
        start = DateUtil.getInstance(context);
        // Clears the time so the day loop compares whole days.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DATE, 1);
        Date selectedDate = start.getTime();
        start.setTime(selectedDate);

        Calendar end = (Calendar) start.clone();
        // Sets the end two months later and then to that month's last day. For a start in the
        // third month, the end becomes the last day of the fifth month. Calendar rolls months past
        // December into the next year.
        end.set(Calendar.MONTH, end.get(Calendar.MONTH) + 2);
        end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        Date endDate = end.getTime();
        end.setTime(endDate);

        // Both range bounds are sent as the first of their month in month/1/year form. For a start
        // in month 3 and an end in month 5, the values are "3/1/Y" and "5/1/Y".
        final String startDate = String.format(Locale.US, "%s/1/%s", start.get(Calendar.MONTH) + 1, start.get(Calendar.YEAR));
        final String endDateStr = String.format(Locale.US, "%s/1/%s", end.get(Calendar.MONTH) + 1, end.get(Calendar.YEAR));

        String serverUrl;
        Uri.Builder builtUrl;

        // Every parameter goes in the POST map rather than the URL, so the built URL is just the
        // endpoint.
        builtUrl = Uri.parse(LoadTeacherAppointmentsUrl).buildUpon();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("teacherId", String.format(Locale.US, "%s", teacher.FK_Teacher_ID));
        mapParams.put("lang", Locale.getDefault().getLanguage());
        mapParams.put("startDate", startDate);
        mapParams.put("endDate", endDateStr);

        serverUrl = builtUrl.build().toString();

        progBar.setVisibility(View.VISIBLE);
        VolleyRequest.VolleyCallback volleyCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                try {

                    progBar.setVisibility(View.GONE);
                    // Throws JSONException when this key is missing. The catch then hides the
                    // calendar and shows the no appointments layout.
                    JSONArray availableOfficeHoursArray = jsonObject.getJSONArray("AvailableAppointmentDays");
                    List<OfficeHours> availableHours = new ArrayList<>();
                    List<Appointment> reservedAppointments = new ArrayList<>();

                    // Missing, null or empty arrays leave the lists empty. With no office hours
                    // the loop adds no events, and each day shows the no appointments text.
                    if (!jsonObject.isNull("AvailableAppointmentTimes") && jsonObject.getJSONArray("AvailableAppointmentTimes").length() > 0) {
                        JSONArray availableAppointmentTimes = jsonObject.getJSONArray("AvailableAppointmentTimes");
                        availableHours = OfficeHours.fromJson(availableAppointmentTimes);
                    }

                    if (!jsonObject.isNull("ReservedAppointments") && jsonObject.getJSONArray("ReservedAppointments").length() > 0) {
                        JSONArray reservedAppointmentsArray = jsonObject.getJSONArray("ReservedAppointments");
                        reservedAppointments = Appointment.fromJson(reservedAppointmentsArray);
                    }

                    // Clears events from an earlier load, because this method runs again after
                    // each reservation or cancellation that returns to the calendar.
                    compactCalendar.removeAllEvents();
                    // Calculate the days to show on the calender

                    Calendar startDays = start;
                    // Walks each day from start to end inclusive. startDays is the start field
                    // itself, so the field moves with the loop.
                    while (!startDays.after(end)) {
                        for (OfficeHours officeHours : availableHours) {
                            // Each office hour entry with a matching week day becomes one slot on
                            // this date. Its start hour and minute come from from_time.
                            if (officeHours.day_id == (startDays.get(Calendar.DAY_OF_WEEK))) {
                                Calendar slotTime = DateUtil.getInstance(context);
                                slotTime.setTime(startDays.getTime());
                                slotTime.set(Calendar.HOUR_OF_DAY, officeHours.from_time.get(Calendar.HOUR_OF_DAY));
                                slotTime.set(Calendar.MINUTE, officeHours.from_time.get(Calendar.MINUTE));
                                int eventColor = R.color.positive_color;
                                ReservedAppointment appointment = new ReservedAppointment();
                                appointment.isReserved = false;
                                for (Appointment appt : reservedAppointments) {
                                    // A slot counts as reserved when a reservation has the same
                                    // year and day of year, and a from_time equal to the office
                                    // hour's from_time. It is then colored as negative and
                                    // flagged, so the click handler will ignore it.
                                    if (startDays.get(Calendar.DAY_OF_YEAR) == appt.date.get(Calendar.DAY_OF_YEAR) && startDays.get(Calendar.YEAR) == appt.date.get(Calendar.YEAR) && officeHours.from_time.equals(appt.from_time)) {
                                        eventColor = R.color.negative_color;
                                        appointment.isReserved = true;
                                    }
                                }
                                // The event carries the slot details that the list and the
                                // reservation request need. timeUnitId is later sent as
                                // teacherAvailableTimeUnitId.
                                appointment.time = officeHours.time;
                                appointment.timeUnitId = officeHours.available_time_unit_id;
                                appointment.from_time = officeHours.from_time;
                                appointment.from_time_hours = officeHours.from_time_hours;
                                appointment.from_time_minutes = officeHours.from_time_minutes;
                                appointment.to_time = officeHours.to_time;
                                appointment.to_time_hours = officeHours.to_time_hours;
                                appointment.to_time_minutes = officeHours.to_time_minutes;
                                Event ev = new Event(eventColor, slotTime.getTimeInMillis(), appointment);
                                // Events are added without redrawing each time. The single
                                // invalidate after the loop redraws once.
                                compactCalendar.addEvent(ev, false);
                            }
                        }
                        startDays.add(Calendar.DATE, 1);
                    }

                    compactCalendar.invalidate();

                    // Fills the office hours list and makes the calendar layout visible again.
                    // loadParentsAppointments may have hidden it.
                    populateOfficeHours(availableOfficeHoursArray, availableHours);

                    // selectedDate is tomorrow at midnight, captured before the loop moved start,
                    // so the list first shows tomorrow's slots.
                    populateAppointmentsList(selectedDate);

                } catch (JSONException e) {
                    e.printStackTrace();
                    llCalendarLayout.setVisibility(View.GONE);
                    llNoAppointmentsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                progBar.setVisibility(View.GONE);
                // Only Status -1 shows an error alert. Any other failure status, or none, which
                // defaults to 100, only hides the progress bar.
                if (jsonObject.optInt("Status", 100) == -1) {
                    // Error running query
                    Alerts.ErrorLoadingData(context, flRootLayout);
                }
            }
        };

        // Calling webservice
        VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST, serverUrl, mapParams, context, false, flRootLayout);
        progBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the grouped office hours list. It keeps one group per week day in the server's
     * order, with the slot labels of the matching OfficeHours under each group.
     */
    private void populateOfficeHours(JSONArray officeHoursJSONArray, List<OfficeHours> appointmentTimes) {

        officeHoursDays.clear();
        officeHoursTimes.clear();

        for (int i = 0; i < officeHoursJSONArray.length(); i++) {

            // Integer.parseInt throws NumberFormatException when FK_Week_Day_ID is missing or not
            // a number.
            int weekDayId = Integer.parseInt(officeHoursJSONArray.optJSONObject(i).optString("FK_Week_Day_ID"));
            String weekDay = DateUtil.GetDateFromId(weekDayId);
            officeHoursDays.add(weekDay);
            List<String> times = new ArrayList<>();
            for (OfficeHours hours : appointmentTimes) {
                if (hours.day_id == weekDayId) {
                    times.add(hours.time);
                }
            }
            // Index i is the name just added, because the list was cleared above. A repeated week
            // day adds a second group, but the map entry for that name is replaced, so both groups
            // show the later times.
            officeHoursTimes.put(officeHoursDays.get(i), times);
        }
        // This is what brings the calendar back after a cancellation, since
        // loadParentsAppointments hides it when a booking exists.
        llCalendarLayout.setVisibility(View.VISIBLE);
        officeHoursAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the title and slots for one day, using events already on the calendar. Both calendar
     * taps and the end of loadTeacherAppointments call it.
     */
    private void populateAppointmentsList(Date date) {
        final Calendar dateCalender = DateUtil.getInstance(context);
        dateCalender.setTime(date);
        String englishDayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
        String currentDayName = Locale.getDefault().getLanguage().equals("ar") ?
                DateUtil.GetArabicDateNameFromEnglishDate(englishDayName) : englishDayName;
        tvDateTitle.setText(String.format(Locale.US, "%s, %tD", currentDayName, dateCalender));
        List<Event> events = compactCalendar.getEvents(date);

        // When getEvents returns null, the list keeps its previous rows and the status text is
        // left unchanged.
        if (events != null) {
            // The list is refilled in place because the adapter holds this same list object.
            appointments.clear();
            for (Event event : events) {
                appointments.add(event);
            }

            if (appointments.isEmpty()) {
                tvStatusText.setText(getResources().getString(R.string.no_appointments));
                tvStatusText.setVisibility(View.VISIBLE);
            } else
                tvStatusText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        Log.d(Api.TAG(), "Day was clicked: " + date + " with events " + events);
    }

    /**
     * Fetches the student's bookings. If one is with this teacher and later than now, the booking
     * card is shown and the calendar hidden. Otherwise it goes on to load the teacher's free
     * slots. It runs on first display and after every successful reserve or cancel, so it decides
     * which of the two views is visible.
     */
    public void loadParentsAppointments() {

        String serverUrl;
        Uri.Builder builtUrl;

        builtUrl = Uri.parse(loadParentAppointmentsUrl).buildUpon();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("lang", Locale.getDefault().getLanguage());
        // The student class id goes in the URL query, while lang goes in the POST map.
        builtUrl.appendQueryParameter("studentClassId", String.format(Locale.US, "%s", student.PK_Student_Class_ID));

        serverUrl = builtUrl.build().toString();

        progBar.setVisibility(View.VISIBLE);
        VolleyRequest.VolleyCallback volleyCallback = new VolleyRequest.VolleyCallback() {

            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                progBar.setVisibility(View.GONE);

                // A missing, null or empty list means no booking exists, so the calendar is
                // loaded.
                if (!jsonObject.isNull("ParentAppointments") && jsonObject.optJSONArray("ParentAppointments").length() > 0) {

                    List<ParentAppointment> parentAppointments = ParentAppointment.fromJson(jsonObject.optJSONArray("ParentAppointments"));
                    Calendar now = Calendar.getInstance();
                    boolean isScheduledAlready = false;
                    for (ParentAppointment appointment : parentAppointments) {
                        // Compares the full date and time against the current moment. A booking
                        // earlier today with this teacher no longer counts, so the calendar is
                        // offered again.
                        if (appointment.teacher_id == teacher.FK_Teacher_ID && appointment.date.after(now)) {
                            isScheduledAlready = true;
                            llCalendarLayout.setVisibility(View.GONE);
                            tvTeacherName.setText(appointment.teacher_name);
                            tvScheduledAppointmentDate.setText(String.format(Locale.US, "%s/%s/%s", appointment.date.get(Calendar.DATE), appointment.date.get(Calendar.MONTH) + 1, appointment.date.get(Calendar.YEAR)));
                            // Hours and minutes are not zero padded, so a slot at nine past the
                            // hour shows as "10:9".
                            tvScheduledAppointmentTimeFrom.setText(String.format(Locale.US, "%s:%s", appointment.from_time.get(Calendar.HOUR_OF_DAY), appointment.from_time.get(Calendar.MINUTE)));
                            tvScheduledAppointmentTimeTo.setText(String.format(Locale.US, "%s:%s", appointment.to_time.get(Calendar.HOUR_OF_DAY), appointment.to_time.get(Calendar.MINUTE)));
                            // The booking id is stored as this view's text. cancelAppointment
                            // reads it back from here instead of from a field.
                            tvReservedAppointmentId.setText(String.format(Locale.US, "%s", appointment.id));
                            rlAppointmentScheduledLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only when no future booking with this teacher was found does the screen load
                    // the teacher's free slots.
                    if (!isScheduledAlready) {
                        rlAppointmentScheduledLayout.setVisibility(View.GONE);
                        loadTeacherAppointments();
                    }
                } else {
                    rlAppointmentScheduledLayout.setVisibility(View.GONE);
                    loadTeacherAppointments();
                }
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {
                progBar.setVisibility(View.GONE);
                if (jsonObject.optInt("Status", 100) == -1) {
                    // Error running query
                    Alerts.ErrorLoadingData(context, flRootLayout);
                }
            }
        };

        // Calling webservice
        VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST, serverUrl, mapParams, context, false, flRootLayout);
    }

    /**
     * Sends the reservation for the chosen slot using the student and teacher class ids, the
     * month/day/year date string, the slot's time unit id and the user's default email. On success
     * it reloads the parent's bookings, which replaces the calendar with the booking card.
     */
    public void reserveAppointment(String reservationDate, ReservedAppointment appointment, Calendar dateTime) {

        String serverUrl;
        Uri.Builder builtUrl;

        builtUrl = Uri.parse(reserveParentAppointmentUrl).buildUpon();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("studentClassId", String.format(Locale.US, "%s", student.PK_Student_Class_ID));
        mapParams.put("teacherClassId", String.format(Locale.US, "%s", teacher.PK_Teacher_Class_ID));
        mapParams.put("selectedDate", reservationDate);
        mapParams.put("teacherAvailableTimeUnitId", appointment.timeUnitId);
        mapParams.put("parentEmail", TokenAttributes.getUserDefaultEmail(context));

        serverUrl = builtUrl.build().toString();

        VolleyRequest.VolleyCallback volleyCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                        .content(getResources().getString(R.string.appointment_reservation_successful))
                        .positiveText(R.string.ok)
                        .build();
                dialog.show();
                // Reloading here makes loadParentsAppointments find the new booking and switch to
                // the booking card.
                loadParentsAppointments();
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                // Only Status -1 shows the failure dialog. Other failure responses close without a
                // message in this callback.
                if (jsonObject.optInt("Status", 100) == -1) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                            .content(getResources().getString(R.string.appointment_reservation_failed))
                            .positiveText(R.string.ok)
                            .build();
                    dialog.show();
                }
            }
        };

        VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST, serverUrl, mapParams, context, true, flRootLayout);
    }

    /**
     * Removes the booking whose id loadParentsAppointments wrote into tvReservedAppointmentId,
     * sending the user's default email with it. Success is decided by the response, not just by
     * the request completing.
     */
    public void cancelAppointment() {

        String serverUrl;
        Uri.Builder builtUrl;

        builtUrl = Uri.parse(deleteParentAppointmentUrl).buildUpon();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("parentTeacherAppointmentId", tvReservedAppointmentId.getText().toString());
        mapParams.put("parentEmail", TokenAttributes.getUserDefaultEmail(context));

        serverUrl = builtUrl.build().toString();

        VolleyRequest.VolleyCallback volleyCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject jsonObject) {

                // Success means exactly one record was deleted. Zero, a missing count or any other
                // count shows the cancellation failed dialog instead.
                if (jsonObject.optInt("RecordsDeleted", 0) == 1) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                            .content(getResources().getString(R.string.appointment_reservation_canceled))
                            .positiveText(R.string.ok)
                            .build();
                    dialog.show();
                    // Reloading finds no future booking with this teacher, so the calendar and
                    // free slots come back.
                    loadParentsAppointments();
                } else {
                    MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                            .content(getResources().getString(R.string.appointment_reservation_canceled_failed))
                            .positiveText(R.string.ok)
                            .build();
                    dialog.show();
                }
            }

            @Override
            public void onStatusFail(JSONObject jsonObject) {

                // As in the other requests, only Status -1 gets a dialog here.
                if (jsonObject.optInt("Status", 100) == -1) {
                    // Error running query
                    MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                            .content(getResources().getString(R.string.appointment_reservation_canceled_failed))
                            .positiveText(R.string.ok)
                            .build();
                    dialog.show();
                }
            }
        };

        VolleyRequest.getJsonResponse(volleyCallback, Request.Method.POST, serverUrl, mapParams, context, true, flRootLayout);
    }
}
