/*
 * Holds one appointment slot: start and end as Calendars and as hour/minute numbers, plus a
 * reserved flag.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.Calendar;

public class ReservedAppointment {
    public String time;
    public Calendar from_time;
    public Calendar to_time;
    public int from_time_hours;
    public int from_time_minutes;
    public int to_time_hours;
    public int to_time_minutes;
    public boolean isReserved;
    public String timeUnitId;
}
