/*
 * Static helpers that put pictures into ImageViews and handle picture files. Most setters choose a
 * server URL and a fallback drawable for a kind of record, then pass both to
 * SetImageViewPictureFromUrl, which runs one Glide load, either circle-cropped or plain. Two
 * helpers work on local files: one decodes a bitmap downsampled to a view's size, and one
 * re-encodes a file as a Base64 JPEG. Picture names on the dynamic images server are appended to a
 * base URL that is read once, and the literal string "null" marks a missing picture.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.ixvetec.eschool.sharedlib.R;

@SuppressWarnings("WeakerAccess")
public class PicManipulationUtility {

    /**
     * Read once when the class loads; picture names are appended to it directly, with no separator
     * added.
     */
    private static String dynamicUrl = Api.getDynamicImagesUrl();
    /**
     * Only this value is tested for, so any other value, not just TRANSFORMATION_NONE, gives the
     * uncropped load.
     */
    public static int TRANSFORMATION_CIRCLE = 1;
    public static int TRANSFORMATION_NONE = 0;

    /**
     * Decodes the file and re-encodes it as JPEG at quality 100, so a PNG source loses
     * transparency and the output need not match the file's bytes. NO_WRAP keeps the Base64 on one
     * line. A file that is missing or not a decodable image gives an empty string.
     */
    public static String filePathToBase64(String imagePath)
    {
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bm != null)
            bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    public static void setImageViewImgFromUri(ImageView imageView, String uri)
    {
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();
        BitmapFactory.Options bmOpt = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels; the second
        // decode does the real work with the sample size.
        bmOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, bmOpt);
        int photoW = bmOpt.outWidth;
        int photoH = bmOpt.outHeight;
        // The smaller ratio keeps both sides at least as large as the view: a 1600x1200 photo in a
        // 200x100 view gives min(8, 12) = 8 and a bitmap of about 200x150; a photo smaller than
        // the view gives 0, which BitmapFactory treats as 1.
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        bmOpt.inJustDecodeBounds = false;
        bmOpt.inSampleSize = scaleFactor;
        bmOpt.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(uri, bmOpt);
        imageView.setImageBitmap(bitmap);
    }


    public  static File createPlaceHolderImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile creates an empty file on disk and adds a generated part between prefix
        // and suffix, so two calls in the same second still get different names; it throws
        // IOException if the directory can't be written.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
    public static String TempFileName() {

        // Only builds a name ("JPEG_", the timestamp, then "_.jpg") and creates nothing on disk;
        // it has no generated part, so calls within the same second return the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return imageFileName +".jpg";
    }
    public static boolean isValidPicture(String imagePath)
    {
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole path
        // is compared. The match is case-sensitive, so "photo.JPG" gives false.
        String ext = imagePath.substring(imagePath.lastIndexOf(".") + 1);
        return ext.equals("img") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png");
    }

    public static void SetGenericPictureFromThumbnailType(ImageView imageView,String thumbnailType, String ThumbnailConstant)
    {
        // Student and parent records get the generic avatar (gender 0) and groups get the group
        // icon (3); any unmatched type leaves the view untouched.
        if (thumbnailType.equals("Student_Dynamic_Images"))
        {
            SetStudentProfilePictureFromImageName(imageView,0,ThumbnailConstant);
        }
        else if (thumbnailType.equals("Parent_Dynamic_Images"))
        {
            SetStudentProfilePictureFromImageName(imageView,0,ThumbnailConstant);
        }
        else if (thumbnailType.equals("Group_Dynamic_Images"))
        {
            SetStudentProfilePictureFromImageName(imageView,3,ThumbnailConstant);
        }
        else if(thumbnailType.equals("Teacher_Outlook"))
        {
            SetEmployeeProfilePictureFromDisplayName(imageView,ThumbnailConstant);
        }
    }
    public static void SetAttachmentPictureFromUrl(ImageView imageView, String filePath)
    {
        // The path is joined to the base URL with one slash, and the loading animation shows until
        // the load finishes.
        SetImageViewPictureFromUrl(imageView, Api.getBaseUrl() + "/" + filePath, R.drawable.loading_gif, TRANSFORMATION_NONE);
    }
    public static void SetStudentProfilePictureFromImageName(ImageView imageView, int gender,String ImageName)
    {
        //0 --> not identified Gender.
        //1 --> male.
        //2 --> female.
        //3 --> group.
        //default image
        if (gender == 0){
            // The default is set at once, so it shows even when no name is given; a gender outside
            // 0 to 3 sets nothing and loads nothing.
            imageView.setImageResource(R.drawable.ic_account_circle_24dp);
        }
        if(gender == 1)
        {
            imageView.setImageResource(R.drawable.boy_avatar);
        }
        else if (gender == 2)
        {
            imageView.setImageResource(R.drawable.girl_avatar);
        }
        else if (gender == 3)
        {
            imageView.setImageResource(R.drawable.ic_group_36dp);
        }
        if(!ImageName.equals("null")) //the string "null" means there is no image
        {

            //load from ImageName
            if(gender == 1)
            {
                // The same drawable is the Glide placeholder, so it stays until the network
                // picture arrives circle-cropped.
                SetImageViewPictureFromUrl(imageView, dynamicUrl + ImageName, R.drawable.boy_avatar, TRANSFORMATION_CIRCLE);
            }
            else if (gender == 2)
            {
                SetImageViewPictureFromUrl(imageView, dynamicUrl + ImageName, R.drawable.girl_avatar, TRANSFORMATION_CIRCLE);
            }
            else if (gender == 0)
            {
                SetImageViewPictureFromUrl(imageView, dynamicUrl + ImageName, R.drawable.ic_account_circle_24dp, TRANSFORMATION_CIRCLE);
            }
            else if (gender == 3) {
                SetImageViewPictureFromUrl(imageView, dynamicUrl + ImageName, R.drawable.ic_group_36dp, TRANSFORMATION_CIRCLE);
            }

        }
    }

    public static void SetClassStoriesWallPostPicture(ImageView imageView, String ImageName)
    {
        // For "null" the view keeps whatever it showed before.
        if(!ImageName.equals("null")) //the string "null" means there is no image
        {
            SetImageViewPictureFromUrl(imageView, dynamicUrl + ImageName, R.drawable.loading_gif, TRANSFORMATION_NONE);
        }
    }

    public static String GetClassStoriesWallPostPictureUrl(String ImageName)
    {
        // Builds the same URL the setter above loads, but without the "null" check.
        return dynamicUrl + ImageName;
    }


    public static void SetEmployeeProfilePictureFromDisplayName(ImageView imageView, String DisplayName)
    {
        SetImageViewPictureFromUrl(imageView, Api.getOutlookProfileImageUrl(DisplayName), R.drawable.ic_account_circle_accent_36dp, TRANSFORMATION_CIRCLE);
    }

    public static void SetEmployeeProfilePictureFromUserId(ImageView imageView, int UserId) {
        SetImageViewPictureFromUrl(imageView, Api.getEmployeeProfilePictureLowQualityUrl(UserId), R.drawable.ic_account_circle_accent_36dp, TRANSFORMATION_CIRCLE);
    }
    public static void SetStudentProfilePictureFromUserId(ImageView imageView, int UserId) {
        SetImageViewPictureFromUrl(imageView, Api.getStudentProfilePictureLowQualityUrl(UserId), R.drawable.ic_account_circle_accent_36dp, TRANSFORMATION_CIRCLE);
    }

    public static void SetImageViewPictureFromUrl(ImageView imageView, String ImageURL, int placeHolderDrawableId, int transformationType) {
        // into(imageView) replaces any earlier Glide request on this view, and the load follows
        // the lifecycle of the view's context.
        if (transformationType == TRANSFORMATION_CIRCLE) {
            GlideApp.with(imageView.getContext())
                    .load(ImageURL)
                    .placeholder(placeHolderDrawableId)
                    .fitCenter()
                    .apply(GlideOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        }
        else {
            GlideApp.with(imageView.getContext())
                    .load(ImageURL)
                    .placeholder(placeHolderDrawableId)
                    .fitCenter()
                    .into(imageView);
        }
    }

    public static void SetUserProfilePictureFromRecordIdAndUserId(ImageView imageView, int UserId, int TypeId){
        // 1 --> student, 3 --> employee
        switch (TypeId) {
            // Any TypeId other than 1 or 3 leaves the view unchanged.
            case 1: {
                SetStudentProfilePictureFromUserId(imageView, UserId);
                break;
            }
            case 3: {
                SetEmployeeProfilePictureFromUserId(imageView, UserId);
                break;
            }

        }
    }
}
