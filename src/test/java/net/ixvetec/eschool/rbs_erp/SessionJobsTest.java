package net.ixvetec.eschool.rbs_erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import net.ixvetec.eschool.AppTestCase;
import net.ixvetec.eschool.rbs_erp.activities.Shared.EmployeeMainActivity;
import net.ixvetec.eschool.rbs_erp.activities.Shared.LoginActivity;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2, J4: sign in through the login form, then the employee main shell. */
public class SessionJobsTest extends AppTestCase {
    @Test
    public void signInOpensMainShellWithTeachingTabs() {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("mode", "none");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Button btnLogin = login.findViewById(R.id.btn_login);
        assertFalse(btnLogin.isEnabled());
        ((EditText) login.findViewById(R.id.civil_id)).setText("teacher");
        ((EditText) login.findViewById(R.id.password)).setText("teacher123");
        assertTrue(btnLogin.isEnabled());
        btnLogin.performClick();

        Intent main = nextStarted();
        assertEquals(EmployeeMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(7, TokenAttributes.getSoftwareId(app()));
        assertTrue(TokenAttributes.hasTeachingRole(app()));
        EmployeeMainActivity shell = launch(main);
        com.google.android.material.tabs.TabLayout tabs = shell.findViewById(R.id.teacher_main_activity_sliding_tabs);
        assertEquals(4, tabs.getTabCount());
    }
}
