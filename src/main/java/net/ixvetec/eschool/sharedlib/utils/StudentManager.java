/*
 * Fetches a parent's students and offers them in a picker dialog, and downloads a student's
 * medical letter as a PDF. The picker path posts the current language to the students-of-parent
 * endpoint from the main thread. It builds the list from the returned "Students" array, optionally
 * with a leading "all" entry and optionally only students with marks, and reports the tapped
 * student through the callback. The download path shows a progress dialog and posts the student's
 * names and class as form fields. It writes the returned bytes into the public Downloads folder
 * and then passes a DownloadedFile description to its callback.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.adapters.student.StudentPickerAdapter;
import net.ixvetec.eschool.sharedlib.models.DownloadedFile;
import net.ixvetec.eschool.sharedlib.models.Student;

import org.json.JSONObject;

public class StudentManager {
    public static void PickStudentForParent(PickStudentForParentCallback callback, Context context, String title, boolean allOptionEnabled, boolean hasMarksOptionEnabled) {
        // Posting to the main looper starts the request and builds the dialog on the UI thread,
        // whichever thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("lang", LocaleHelper.getLanguage(context));

                VolleyRequest.getJsonResponse(new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onStatusSuccess(JSONObject jsonResponse) {
                        List<Student> students = Student.fromJson(jsonResponse.optJSONArray("Students"));

                        List<Student> pickerStudents = new ArrayList<Student>();

                        // The "all" entry is added before the loop, so it is always the first row
                        // of the picker.
                        if(allOptionEnabled)
                            pickerStudents.add(Student.DefaultAllOptionStudent(context));

                        for (Student student : students) {
                            // With the marks filter on, only students whose HasMarks() is true are
                            // kept; for example, three students of whom one has marks give one
                            // row, or two with the "all" entry.
                            if(hasMarksOptionEnabled) {
                                if (student.HasMarks())
                                    pickerStudents.add(student);
                            } else {
                                pickerStudents.add(student);
                            }
                        }

                        StudentPickerAdapter studentPickerAdapter = new StudentPickerAdapter(new StudentPickerAdapter.Callback() {
                            @Override
                            public void onItemSelected(MaterialDialog dialog, int which, Student student) {
                                // The selection is reported before the dialog is dismissed.
                                callback.onStudentSelected(student);
                                dialog.dismiss();
                            }
                        });

                        studentPickerAdapter.addAll(pickerStudents);
                        new MaterialDialog.Builder(context)
                                .title(title)
                                .adapter(studentPickerAdapter,null)
                                .show();
                    }

                    @Override
                    public void onStatusFail(JSONObject errorResponse) {
                        // A failed status is handed to the caller unchanged and no dialog is
                        // shown.
                        callback.onError(errorResponse);
                    }
                }, Request.Method.POST, Api.eschoolApi.GetStudentsOfParent, params, context,  false, null);
            }
        });
    }

    public static void DownloadStudentMedicalLetter(DownloadStudentMedicalLetterCallback callback, Context context, FragmentManager fragmentManager, String name_ar, String name_en, String student_class) {

        // The dialog is dismissed after a successful write, in the catch block and in the error
        // listener.
        final ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(R.string.downloading_sick_leave, true, false);
        dialogFragment.show(fragmentManager,"download_progress");

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, Api.eschoolApi.StudentMedicalLetterRequest,
                //Response listener
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null body ends the handler with no callback.
                        if (response!=null) {
                            boolean downloadComplete;
                            try{
                                InputStream input = new ByteArrayInputStream(response);

                                // The name comes from the English name, so "Sara" gives
                                // "Sara_sickLeave.pdf"; FileOutputStream replaces an existing file
                                // of that name.
                                String fileName = String.format("%s_sickLeave.pdf", name_en);
                                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                // mkdir runs only when the folder is missing and creates just that
                                // last directory level.
                                boolean directoryReady = (!downloadDir.exists() ? downloadDir.mkdir() : true);

                                if(directoryReady) {
                                    File outputFile = new File(downloadDir, fileName);
                                    OutputStream fos = new FileOutputStream(outputFile);
                                    byte data[] = new byte[1024];

                                    int count;
                                    // Bytes are copied in 1024-byte chunks until read returns -1.
                                    while ((count = input.read(data)) != -1) {
                                        fos.write(data, 0, count);
                                    }

                                    dialogFragment.dismiss();

                                    fos.flush();
                                    fos.close();
                                    input.close();
                                    downloadComplete = true;
                                } else {
                                    Alerts.ErrorSavingLoginData(context, null);
                                    downloadComplete = false;
                                }
                            }catch(Exception e){
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                                dialogFragment.dismiss();
                                downloadComplete = false;
                            }
                            // The callback runs only after the bytes were written without an
                            // exception.
                            if (downloadComplete) {
                                DownloadedFile downloadedFile = new DownloadedFile();

                                downloadedFile.type = "application/pdf";
                                // Unlike the name of the saved file, this name starts with a
                                // slash, for example "/Sara_sickLeave.pdf".
                                downloadedFile.name = String.format("/%s_sickLeave.pdf", name_en);

                                callback.onFileDownloaded(downloadedFile);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogFragment.dismiss();
                Alerts.NetworkError(context, null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("studentNameAr", name_ar);
                params.put("studentNameEn", name_en);
                params.put("studentClass", student_class);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are sent with this request.
                HashMap<String, String> headers = new HashMap<String, String>();

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The request only runs once it is added to the application-wide Volley queue.
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    public interface PickStudentForParentCallback {
        void onStudentSelected(Student student);

        void onError(JSONObject response);
    }

    public interface DownloadStudentMedicalLetterCallback {
        void onFileDownloaded(DownloadedFile file);
    }
}
