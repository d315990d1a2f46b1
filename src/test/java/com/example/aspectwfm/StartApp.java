/*
 * A JUnit test used as a launcher: it builds MainActivity as a fresh install would, and if
 * MainActivity started another activity, it builds that one from the captured intent instead. It
 * then measures and lays out the window at 480 by 800 pixels, prints the texts of the shown views
 * depth-first and draws the window into a PNG of the same size.
 */
package com.example.aspectwfm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

// The app's start: launches MainActivity, follows the screen it opens, prints that screen's
// texts and writes target/start.png. Run by name: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // null means MainActivity stayed on screen, because a base URL was already stored.
        if(next != null)
        {
            // The class named in the intent is loaded and built with that same intent, as if
            // Android had started it.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // Exact 480 by 800 specs give the views that size before draw, matching the bitmap made
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    // The text, or else the hint, of each shown TextView
    static void printTexts(View view)
    {
        // A hidden or gone view skips its whole subtree, so texts of a hidden form are not
        // printed.
        if(view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if(view instanceof TextView)
        {
            TextView textView = (TextView)view;
            // An empty field prints its hint instead; a view with neither prints nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if(text != null)
            {
                System.out.println(text);
            }
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                printTexts(((ViewGroup)view).getChildAt(i));
            }
        }
    }
}
