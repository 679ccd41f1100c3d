/*
 * Runs the app once under Robolectric with native graphics and reports what a user would see at
 * two moments: right after start, and after queued background work. System properties pick the
 * expansion file and storage state before Host.start. show goes through the window, every dialog
 * still showing and the latest toast. save prints a view tree through print, lays the view out if
 * it has no size, draws it and writes a PNG under target/.
 */
package com.welberex.tomi3.full;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would: -Dobb=FILE places FILE as the main expansion file,
 * -Dstorage=unmounted takes external storage away. Prints what the screen shows and saves it as
 * PNGs under target/. Not one of the tests: run it with -Dtest=Launch.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        String obb = System.getProperty("obb");
        if (obb != null)
        {
            Host.placeMainObb(Files.readAllBytes(Paths.get(obb)));
        }
        // Storage counts as mounted unless the storage property is exactly unmounted, so leaving
        // the property out mounts it.
        Activity activity = Host.start(!"unmounted".equals(System.getProperty("storage")),
                new PlayStoreBillingService()).get();
        show(activity, "start");
        // the splash sequence runs in real time
        Host.runBackgroundWork();
        show(activity, "later");
    }

    private static void show(Activity activity, String moment) throws Exception
    {
        System.out.println("=== " + moment + ": window");
        save(activity.getWindow().getDecorView(), moment + "-window");
        // getShownDialogs also lists dialogs that were dismissed, so only those still showing are
        // saved.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog.isShowing())
            {
                System.out.println("=== " + moment + ": dialog");
                save(dialog.getWindow().getDecorView(), moment + "-dialog");
            }
        }
        if (ShadowToast.getLatestToast() != null)
        {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void save(View root, String name) throws Exception
    {
        print(root);
        // A decor view that was never laid out has zero width, and createBitmap rejects that. Such
        // a view is measured and laid out at 480 by 800 pixels first.
        if (root.getWidth() == 0)
        {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch-" + name + ".png"))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    (target/launch-" + name + ".png)");
    }

    private static void print(View view)
    {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("    " + ((TextView) view).getText());
        }
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
        {
            // A drawable not created from a resource gives a non-positive id, and the name is then
            // left empty.
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("    [image " + (resId > 0 ? view.getResources().getResourceEntryName(resId) : "") + "]");
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
        else if (!view.getClass().getName().startsWith("android."))
        {
            System.out.println("    [" + view.getClass().getSimpleName() + "]");
        }
    }
}
