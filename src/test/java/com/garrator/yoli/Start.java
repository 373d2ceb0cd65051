package com.garrator.yoli;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): starts what stubs/ provide on this machine, points the app at it, then runs the
 * app in its host, Robolectric: the launcher is resolved from the manifest, opened, and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * JUnit runs this class as a program; each failure's trace is printed and the exit code is 0
     * only on success.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @org.junit.BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @org.junit.Test
    public void openLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Matches the main-launcher intent within the app's own package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        System.out.println("Application started: " + RuntimeEnvironment.getApplication().getClass().getName());
        Class<? extends Activity> screen;
        // If the launcher class named in the manifest is not on the classpath, the run prints a
        // notice and ends without failing.
        try {
            screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + launcher.activityInfo.name + " is not built yet.");
            return;
        }
        // The launcher is built with the same intent Android would give it.
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first and stops at any view that is not VISIBLE, so hidden
     * subtrees are skipped; edit fields print their hint in brackets, and text views print only
     * non-empty text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
