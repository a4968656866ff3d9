// Stand-in for the FishBun image picker (not the library's code). Callers use: with(Activity|Fragment), setImageAdapter,
// setActionBarColor, setActionBarTitleColor, setAlbumSpanCount, setButtonInAlbumActivity, setCamera, exceptGif,
// setReachLimitAutomaticClose, setAllViewTitle, setActionBarTitle, textOnNothingSelected, textOnImagesSelectionLimitReached,
// setMaxCount, setMinCount, setIsShowCount, setIsUseDetailView, setRequestCode, startAlbum(). Only the max count and
// request code matter: startAlbum opens PickerActivity, which returns the chosen images as ArrayList<Uri> under "intent_path".
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

public class FishBun {

    private final Activity activity;
    private final Fragment fragment;
    private int maxCount = 10;
    private int requestCode = 27;

    private FishBun(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity, null);
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(null, fragment);
    }

    public FishBun setImageAdapter(GlideAdapter adapter) {
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        return this;
    }

    public FishBun setActionBarTitleColor(int color) {
        return this;
    }

    public FishBun setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean isButton) {
        return this;
    }

    public FishBun setCamera(boolean isCamera) {
        return this;
    }

    public FishBun exceptGif(boolean isExcept) {
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean isAutomaticClose) {
        return this;
    }

    public FishBun setAllViewTitle(String title) {
        return this;
    }

    public FishBun setActionBarTitle(String title) {
        return this;
    }

    public FishBun textOnNothingSelected(String message) {
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String message) {
        return this;
    }

    public FishBun setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    /**
     * No minimum is enforced here, so one picked image is returned even when a higher minimum is
     * set, unlike the library's own album screen.
     */
    public FishBun setMinCount(int count) {
        return this;
    }

    public FishBun setIsShowCount(boolean isShow) {
        return this;
    }

    public FishBun setIsUseDetailView(boolean isUse) {
        return this;
    }

    public FishBun setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(fragment != null ? fragment.getContext() : activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount);
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }
}
