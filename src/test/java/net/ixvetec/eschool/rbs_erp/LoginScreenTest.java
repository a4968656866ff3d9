package net.ixvetec.eschool.rbs_erp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;

import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void loginFormShowsWithSignInDisabledUntilFilled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("mode", "none");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Button login = activity.findViewById(R.id.btn_login);
        assertNotNull(login);
        assertFalse(login.isEnabled());
    }
}
