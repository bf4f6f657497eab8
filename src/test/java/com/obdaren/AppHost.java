/*
 * Drives the app from its launcher under Robolectric with native rendering, so screens draw real
 * pixels. It seeds a member with one album and photo, builds the splash screen, and turns each
 * started intent into the next activity with next. Each screen is drawn by screenshot after the
 * step that shows it. Login answers asynchronously, so the run waits for a started activity before
 * calling next, and settle then gives home time to load.
 */
package com.obdaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.obdaren.activities.SplashActivity;
import com.obdaren.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here: the launcher activity under Robolectric, pointed at the backend
 * replacement, then taps "Get started" and logs in as a new member, writing what each screen shows
 * to target/screens/*.png. Run it with: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws IOException {
        Store.Member member = Backend.member("host");
        Backend.photo(Backend.album(member, "Holiday"), "At the beach");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "1-splash");

        splash.findViewById(R.id.btn_get_start).performClick();
        Activity login = next(splash);
        screenshot(login, "2-login");

        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(member.username);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret1");
        login.findViewById(R.id.login_login_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so next can still take it once the
        // login reply has started home.
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = next(login);
        settle();
        screenshot(home, "3-home");
    }

    /**
     * Consumes the next started intent and builds its target with that same intent, so its extras
     * reach the new activity; setup takes it through create, start and resume.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) shadowOf(intent).getIntentClass();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void settle() {
        // A fixed two-second pause, written as a condition so Backend.await does the waiting.
        long end = System.currentTimeMillis() + 2000;
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 measure and layout give the decor view the same size as the bitmap it
        // is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
