/*
 * Covers sign-in. A phone and account the server knows store the officer with its auth token and
 * start MainActivity, after which a new LoginActivity finishes at once and forwards there. An
 * empty field or an unknown account stores no officer and keeps the screen open with an error.
 */
package com.selrovik;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void signInStoresTheOfficerAndOpensTheMainScreen() {
        ActivityController<LoginActivity> login = signIn(PHONE, ACCOUNT);
        await(() -> login.get().isFinishing());

        // The stored name and token are those the server holds for this phone and account.
        assertEquals("Amina Wanjiru", dBhandler.getFieldOfficer().name);
        assertEquals("ea47f50422d54d4feb04753ebe4cbf0b", dBhandler.getFieldOfficer().authToken);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());

        // Opened again, the app goes straight to the main screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldOrARefusalShowsItsMessage() {
        // An empty account is rejected before any network call, so the error is set and the button
        // stays enabled without a wait.
        ActivityController<LoginActivity> login = signIn(PHONE, "");
        TextView error = login.get().findViewById(R.id.textViewError);
        assertEquals("Please enter your account number", error.getText().toString());
        assertTrue(login.get().findViewById(R.id.btnSignIn).isEnabled());

        // Account 9999 does reach the server, so the test waits for the button to re-enable before
        // reading the refusal.
        AppTest.type(login.get().getWindow().getDecorView(), R.id.editTextAccount, "9999");
        login.get().findViewById(R.id.btnSignIn).performClick();
        await(() -> login.get().findViewById(R.id.btnSignIn).isEnabled());

        assertEquals("No field officer matches that phone and account number", error.getText().toString());
        assertEquals(View.GONE, login.get().findViewById(R.id.progressBar).getVisibility());
        // No stored officer and no started activity show that a refusal leaves nothing behind.
        assertNull(dBhandler.getFieldOfficer());
        assertNull(shadowOf(login.get()).getNextStartedActivity());
    }
}
