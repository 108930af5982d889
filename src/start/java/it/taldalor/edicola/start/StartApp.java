/*
 * Boots EdicolaContainer under Robolectric with native graphics, once at the default size and once
 * with the xlarge qualifier, against the backend the class rule started. start waits until the
 * first screen has loaded, walks the view tree to print each visible non-empty text, then draws
 * the decor view into a bitmap and writes it as a PNG under target.
 */
package it.taldalor.edicola.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.main.EdicolaContainer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on the backend replacement as a phone and as a tablet, prints the texts
 * each first screen shows and saves its screenshot as target/start-phone.png and
 * target/start-tablet.png. Run with "mvn -B -Pstart test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A class rule, so the backend is already running when Robolectric creates the application for
     * either test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tablet() throws Exception {
        start("tablet");
    }

    private static void start(String name) throws Exception {
        View root = Robolectric.buildActivity(EdicolaContainer.class).setup().get().getWindow().getDecorView();
        // Loaded: the lists have rows and every image shown has its picture.
        BackendRule.waitFor(() -> {
            List<View> views = views(root, new ArrayList<>());
            boolean rows = false;
            for (View v : views) {
                rows |= v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0;
                // A shown ImageView still without a drawable means an image has not arrived yet,
                // so the check fails and waitFor idles again.
                if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() == null) {
                    return false;
                }
            }
            // Also needs at least one RecyclerView with children; until then waitFor keeps trying,
            // and it throws after ten seconds.
            return rows;
        });
        System.out.println("== " + name + " first screen shows:");
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
        }
        // The decor view has its size from setup's layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there or
        // opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/start-" + name + ".png");
    }

    /**
     * Depth-first, parent before children, appending into the given list and returning that same
     * list.
     */
    private static List<View> views(View view, List<View> list) {
        list.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), list);
            }
        }
        return list;
    }
}
