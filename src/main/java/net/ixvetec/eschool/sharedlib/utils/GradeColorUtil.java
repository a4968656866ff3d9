/*
 * Maps a mark letter to a colour int by its leading letter and resolves the resource through
 * ContextCompat.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import net.ixvetec.eschool.sharedlib.R;

public class GradeColorUtil {

    /**
     * Background colour for a mark letter (A+ ... F). D grades are light, as their text is black.
     */
    public static int getGradeColor(Context context, String markLetter) {
        // startsWith is case sensitive. "B+" and "B-" share B's colour. A lower-case "a", an empty
        // string or any other letter fall through to dark grey.
        int colorId;
        if (markLetter.startsWith("A")) {
            colorId = R.color.positive_color;
        } else if (markLetter.startsWith("B")) {
            colorId = R.color.colorPrimary;
        } else if (markLetter.startsWith("C")) {
            colorId = R.color.colorAccent;
        } else if (markLetter.startsWith("D")) {
            colorId = R.color.grade_d_color;
        } else if (markLetter.startsWith("F")) {
            colorId = R.color.negative_color;
        } else {
            colorId = R.color.dark_grey;
        }
        return ContextCompat.getColor(context, colorId);
    }
}
