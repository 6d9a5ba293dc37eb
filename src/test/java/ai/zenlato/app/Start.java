package ai.zenlato.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, the Android host here: the launcher activity named in the
 * manifest is launched with the app's real resources, and what it shows is printed. Not part of
 * the test suite; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        boolean online = !"false".equals(System.getProperty("online"));
        MainActivityTest.setOnline(online);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        WebView web = activity.findViewById(R.id.web);
        boolean offline = activity.findViewById(R.id.offline).getVisibility() == View.VISIBLE;
        System.out.println("Started " + type.getName() + (online ? " online" : " offline"));
        System.out.println(offline ? "Showing the offline page with its '"
            + ((Button) activity.findViewById(R.id.retry)).getText() + "' button"
            : "Showing the WebView at " + shadowOf(web).getLastLoadedUrl());
    }
}
