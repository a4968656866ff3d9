package net.ixvetec.eschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import net.ixvetec.eschool.rbs_erp.utils.TokenAttributesManager;
import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.messaging.SignalRService;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.ApplicationController;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;
import net.ixvetec.eschool.sharedlib.utils.VolleyRequest;

import org.json.JSONObject;

import schoolserver.SchoolServer;

/**
 * Base of the app's tests: the replacement server, started once in-process, and the app pointed
 * at it through Api's settings (DEVELOPMENT_LOCAL mode and its base URL), set before Api loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final SchoolServer server = SchoolServer.start(0);

    static {
        System.setProperty("eschool.api.buildMode", "3");
        System.setProperty("eschool.api.baseUrl", server.baseUrl());
    }

    /**
     * Robolectric drops the main looper's messages between tests, so a snackbar still shown when a
     * test ends would stay current in Material's SnackbarManager and hold back every later one:
     * each test starts with a new manager.
     */
    @Before
    public void newSnackbarManager() throws ReflectiveOperationException {
        java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * Answers still on their way from Volley's threads are handed over while the test's screens
     * are there, not into the next test's start (where Robolectric has no application yet).
     */
    @After
    public void repliedBeforeTheEnd() {
        replied();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs a user in to the ERP app as LoginActivity does (SignIn, then TokenAttributesManager.Save),
     * so that the app holds the token and its attributes.
     */
    protected static void signIn(String userName, String password) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("userName", userName);
        parameters.put("password", password);
        parameters.put("softwareId", String.format("%s", Api.software.Erp_Android));
        JSONObject[] answer = new JSONObject[1];
        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onStatusFail(JSONObject response) {
                throw new AssertionError("sign-in failed: " + response);
            }
        }, Request.Method.POST, Api.erp_schoolWebsiteApi.SignIn, parameters);
        waitFor(() -> answer[0] != null);
        assertTrue(TokenAttributesManager.Save(answer[0], app(), "1.0.22"));
        assertTrue(!TokenAttributes.getToken(app()).isEmpty());
    }

    /** Signs in to the parent/student app (Software_ID 4) as its login would. */
    protected static void signInEschool(String userName, String password) {
        JSONObject answer = call(Api.eschool_schoolWebsiteApi.SignIn, "userName", userName, "password", password,
                "softwareId", "" + Api.software.Eschool_Android);
        assertTrue(net.ixvetec.eschool.sharedlib.utils.TokenAttributesManager.Save(answer, app(), null));
    }

    /** A server answer, whatever its Status, to a POST as the app sends it (token cookie of the signed-in user). */
    protected static JSONObject call(String url, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        JSONObject[] answer = new JSONObject[1];
        VolleyRequest.backgroundRequest(new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onStatusFail(JSONObject response) {
                answer[0] = response;
            }
        }, Request.Method.POST, url, params);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * The host's part of bindService: the real SignalRService, created for the signed-in user,
     * hands its binder to the screens that bind it.
     */
    protected static SignalRService hostSignalRService() {
        Intent intent = new Intent(app(), SignalRService.class);
        SignalRService service = Robolectric.buildService(SignalRService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), SignalRService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds: server answers arrive from Volley's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until Volley has handed over the answer to every request sent so far (to a closed screen too). */
    protected static void replied() {
        try {
            java.lang.reflect.Method queue = ApplicationController.class.getDeclaredMethod("getRequestQueue");
            queue.setAccessible(true);
            java.lang.reflect.Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> pending = (Set<?>) current.get(queue.invoke(ApplicationController.getInstance()));
            waitFor(() -> pending.isEmpty());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper run its delayed work too (the home menu's 500 ms start, layout passes). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The activity's fragment of that type, once it is there with its view. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The row at a position of a list, once scrolled into view and laid out (null if it is not shown). */
    protected static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The teacher's class picker the last action opened in the host, once it lists that many rows. */
    protected static RecyclerView picker(FragmentActivity host, int count) {
        settle();
        Fragment picker = host.getSupportFragmentManager().findFragmentByTag("TeacherClassesPickerFragment");
        RecyclerView classes = picker.getView().findViewById(R.id.rvTeacherClasses_picker);
        waitFor(() -> classes.getAdapter().getItemCount() == count);
        return classes;
    }

    /** Waits for the next activity the app starts, as the launcher host would see it. */
    protected static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Launches the activity an intent names, the way the system would. */
    protected static <T extends Activity> T launch(Intent intent) {
        return AppTestCase.<T>launchController(intent).get();
    }

    /** As launch, keeping the controller for moving the activity through its lifecycle. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launchController(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            hostSignalRService();
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
