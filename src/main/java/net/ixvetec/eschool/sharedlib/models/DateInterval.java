/*
 * Plain holder for a from and a to Calendar; nothing here orders or checks them.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.Calendar;

public class DateInterval {
    public Calendar fromDate;
    public Calendar toDate;
}
