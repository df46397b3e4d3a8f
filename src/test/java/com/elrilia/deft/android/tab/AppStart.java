/*
 * Builds activities one after another the way the app switches screens, feeding each the intent
 * the one before it started, then lets the main looper run before reading the screen. The text
 * dump walks the view tree depth-first, and the image is drawn from the decor view at its laid-out
 * size.
 */
package com.elrilia.deft.android.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app from its launcher under Robolectric, prints the texts on screen and saves a
 * screenshot to target/app-start.png. With -DcustomerId and -DcustomerEmail it first fills in the
 * customer form and presses Save, as a user would. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity shown = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A non-null intent means the home screen sent the user on at start; building the next
        // screen from that same intent keeps its extras.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(AddUserDetails.class, next).setup().get();
            String customerId = System.getProperty("customerId");
            // Without the property the form is left as it opened, and that form is what gets
            // printed and saved.
            if (customerId != null) {
                ((EditText) shown.findViewById(R.id.edt_customer_id)).setText(customerId);
                ((EditText) shown.findViewById(R.id.edt_customer_email)).setText(System.getProperty("customerEmail", ""));
                shown.findViewById(R.id.btn_add_user).performClick();
                // Save is expected to start the home screen, which is built from the form's intent
                // in the same way.
                shown = Robolectric.buildActivity(HomeActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(root);
        // With the mdpi qualifier one dp is one pixel, so the image is about 1280 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/app-start.png");
        // Creates target if it is not there yet, so the write below does not fail on a missing
        // folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
