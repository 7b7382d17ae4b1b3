/*
 * Smoke test that launches the main screen, waits until the tab layout has been measured, then
 * prints the screen's visible text to standard output. print walks the view tree depth first and
 * writes one indented line for each visible view that has text or a content description. The test
 * only asserts that something was printed.
 */
package com.lorrator.canthogo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrator.canthogo.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: launches the app's MainActivity and prints what the screen shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void launchMainActivity() throws Exception {
        final MainActivity activity = startMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A width above zero means layout has run, so the printed tree matches what is
                // drawn.
                return activity.findViewById(R.id.tabLayout).getWidth() > 0;
            }
        });
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), "", screen);
        System.out.println(screen);
        assertTrue(screen.length() > 0);
    }

    private static void print(View view, String indent, StringBuilder out) {
        // A view that isn't VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0)
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
    }
}
