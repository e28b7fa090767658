package app.welralio.ui;

import static app.welralio.android.ReplacementServer.shownOnceReady;
import static app.welralio.android.ReplacementServer.tapOnceShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import app.welralio.android.ReplacementServer;
import device.Phone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sign-up form's fields as the app builds them: the eye button shows and hides the password
 * (PasswordVisibilityToggle), and the address field checks the address it holds once focus leaves
 * it (EditTextFocusListener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class FormFieldsTest {

    @Rule
    public final ReplacementServer replacement = new ReplacementServer();

    @Test
    public void passwordShownAndHiddenAndAddressCheckedWhenFocusLeaves() throws Exception {
        Phone.launch();
        tapOnceShown("Sign in with email");
        Phone.type("you@example.com", "dora@example.com");
        tapOnceShown("Continue");
        shownOnceReady("Create an account");

        EditText password = (EditText) Phone.find("Enter the password again");
        String show = LocalizedStrings.getString("\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c");
        String hide = LocalizedStrings.getString("\u0421\u043a\u0440\u044b\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye of the last password field on the form, the repeat field's.
        tapOnceShown(show);
        assertNull(password.getTransformationMethod());
        assertTrue(Phone.texts().contains(hide));
        tapOnceShown(hide);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Another address, then the next field: the address is checked.
        String free = LocalizedStrings.getString("\u042d\u0442\u0430 \u043f\u043e\u0447\u0442\u0430 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u0430.");
        assertFalse(Phone.texts().contains(free));
        Phone.type("dora@example.com", "eve@example.com");
        Phone.type("Enter a username", "eve");
        shownOnceReady(free);
    }
}
