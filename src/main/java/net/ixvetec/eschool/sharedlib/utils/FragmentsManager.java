/*
 * Each method packs the Bundle keys its dialog fragment reads, creates the fragment and shows it
 * on the given FragmentManager under a tag equal to the fragment's class name. Results travel
 * through setTargetFragment with request code 0. WallPostFragment always gets a target; the class
 * picker gets one only when it is non-null. Mark details travel as a Gson JSON string.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import net.ixvetec.eschool.sharedlib.fragments.ClassStories.WallPostFragment;
import net.ixvetec.eschool.sharedlib.fragments.ImageViewerFragment;
import net.ixvetec.eschool.sharedlib.fragments.MarksDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassesPickerFragment;
import net.ixvetec.eschool.sharedlib.models.Mark;

/**
 * Shows the dialog fragments with the arguments they read. A target fragment, when given, gets
 * the dialog's result; otherwise the host activity does.
 */
public class FragmentsManager {

    public static void TeacherClassesPickerFragment(FragmentManager fragmentManager, Context context, String title, String caller, Fragment targetFragment, boolean allOptionEnabled) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        // These key strings must match the ones the picker reads back from its arguments.
        arguments.putString("caller", caller);
        arguments.putBoolean("allOptionEnabled", allOptionEnabled);

        TeacherClassesPickerFragment fragment = new TeacherClassesPickerFragment();
        fragment.setArguments(arguments);
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, 0);
        }
        // Every call adds a new dialog; the tag lets the fragment manager find it again, e.g.
        // after rotation.
        fragment.show(fragmentManager, "TeacherClassesPickerFragment");
    }

    /**
     * The post screen reports back only through its target fragment, so target must be set.
     */
    public static void WallPostFragment(FragmentManager fragmentManager, Fragment targetFragment, String caller, String title, int teacherClassPostId) {
        Bundle arguments = new Bundle();
        arguments.putInt("PK_Teacher_Class_Post_ID", teacherClassPostId);
        arguments.putString("title", title);
        arguments.putString("caller", caller);
        // The index is always 0 from this entry point.
        arguments.putInt("index", 0);

        WallPostFragment fragment = new WallPostFragment();
        fragment.setArguments(arguments);
        fragment.setTargetFragment(targetFragment, 0);
        fragment.show(fragmentManager, "WallPostFragment");
    }

    public static void MarkDetailsFragment(Mark mark, FragmentManager fragmentManager) {
        Bundle arguments = new Bundle();
        // Gson serialises the Mark, so the details fragment must parse markJsonObject with a
        // matching model; transient fields are skipped.
        arguments.putString("markJsonObject", new Gson().toJson(mark));

        MarksDetailsFragment fragment = new MarksDetailsFragment();
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, "MarksDetailsFragment");
    }

    public static void ImageViewerFragment(FragmentManager fragmentManager, String imageUrl) {
        // newInstance builds this fragment's arguments itself, so no Bundle is made here.
        ImageViewerFragment.newInstance(imageUrl).show(fragmentManager, "ImageViewerFragment");
    }
}
