/*
 * Full-screen dialog that loads one image URL into an image view and closes on a tap. The URL
 * travels in the fragment arguments, so it survives recreation. onCreateView reads it from
 * arguments that only newInstance sets. The style is applied in onCreate, before the dialog is
 * built.
 */
package net.ixvetec.eschool.sharedlib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

/**
 * Full-screen dialog showing one image loaded from the "imageUrl" argument. A tap or back closes
 * it.
 */
public class ImageViewerFragment extends DialogFragment {

    /**
     * The framework recreates the fragment through this empty constructor and then restores the
     * saved arguments.
     */
    public ImageViewerFragment() {
    }

    public static ImageViewerFragment newInstance(String imageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("imageUrl", imageUrl);
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the dialog is created, which is why it sits in onCreate. The black
        // fullscreen theme with no title bar gives the dialog the whole screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        ImageView imageView = view.findViewById(R.id.image_viewer_image);
        // The loading animation shows until the image arrives. No transformation is applied, so
        // the picture keeps its own shape.
        PicManipulationUtility.SetImageViewPictureFromUrl(imageView, getArguments().getString("imageUrl"),
                R.drawable.loading_gif, PicManipulationUtility.TRANSFORMATION_NONE);

        // The listener is on the root view, so a tap anywhere, including on the image, dismisses
        // the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
