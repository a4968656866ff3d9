/*
 * Pager over image paths. Each page is inflated, filled through PicManipulationUtility with a
 * loading placeholder and no transformation, then added to the container. The page view itself is
 * the key object returned to the pager.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

/**
 * One full-size page per local image path. The list is the caller's own and shrinks or grows in
 * place, so every page is rebuilt on notifyDataSetChanged.
 */
public class ImagePreviewSwipeAdapter extends PagerAdapter {
    private Context context;
    private List<String> imagePaths;

    public ImagePreviewSwipeAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as the key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, so the explicit addView below adds it exactly once.
        View page = LayoutInflater.from(context).inflate(R.layout.item_image_preview_page, container, false);
        ImageView imageView = page.findViewById(R.id.item_image_preview_page_image);
        PicManipulationUtility.SetImageViewPictureFromUrl(imageView, imagePaths.get(position),
                R.drawable.loading_gif, PicManipulationUtility.TRANSFORMATION_NONE);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so it can be removed from the container directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
