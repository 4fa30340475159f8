/*
 * Prints each launcher screen as a text outline. It first creates the two bound services and
 * registers their binders with the shadow application, so a screen's bindService reaches these
 * instances. Then, for every MAIN/LAUNCHER activity of the package, it sets the activity up, runs
 * the services the activity started, lets other threads and the main looper settle, and walks the
 * content view with describe.
 */
package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (README): launches every launcher activity of the manifest in Robolectric and
 * prints its title and what it shows, after the services it started have run. Not part of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void launchEveryLauncherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the bound services, held here as Android holds them (their binders refer to them weakly)
        List<Service> services = new ArrayList<Service>();
        for (Class<? extends Service> bound : Arrays.asList(SoundboardService.class, AudioCacheService.class)) {
            services.add(Robolectric.buildService(bound).create().get());
            // This registration makes bindService in the shadow connect to the instance built
            // here; services.get(size - 1) is the one just added.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, bound),
                    new ComponentName(app, bound), services.get(services.size() - 1).onBind(null));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            Intent launch = new Intent(main).setClassName(app, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            AudioCacheTest.runStartedServices(app);
            // Gives background threads time to post their results before idleMainLooper runs what
            // is due.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            System.out.println("== " + info.activityInfo.name + ": \"" + activity.getTitle() + "\"");
            describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        }
    }

    private static void describe(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tested before ViewGroup because a list is also a ViewGroup; getCount counts adapter
        // items, while only the children laid out are walked.
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            System.out.println(indent + list.getClass().getSimpleName() + " of " + list.getCount() + " cells");
            for (int i = 0; i < list.getChildCount(); i++) {
                describe(list.getChildAt(i), indent + "  [" + i + "] ");
            }
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
            // Masking with 0xFFFFFF drops the alpha, so an opaque red top-left pixel 0xFFFF0000
            // prints as #FF0000.
            System.out.println(indent + (bitmap == null ? "no image" : String.format("image %dx%d #%06X",
                    bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0) & 0xFFFFFF)));
        } else if (view instanceof TextView) {
            System.out.println(indent + "text \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            // Plain groups keep the same indent, so layout nesting adds no depth; leaf views of
            // other kinds print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
