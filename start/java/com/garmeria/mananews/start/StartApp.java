// The start command: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// Starts the stubs/ news server and a Moquette broker, launches SplashActivity under Robolectric,
// follows it to the main screen, prints what that screen shows and saves it as target/main-screen.png.
package com.garmeria.mananews.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.mananews.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a JUnit test under Robolectric with native graphics, on a 360 by 640 dp screen that
 * xhdpi's 2.0 scale makes 720 by 1280 px. After AppHost starts the servers and launches the app,
 * find() and rows() walk the decor view's tree to read the tabs and the list, and then the same
 * tree is drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must run before launch() so the app's preferences point at the local server and broker.
        AppHost.start();
        System.out.println("news server: " + AppHost.server.url() + "  MQTT broker: " + AppHost.brokerUrl);

        MainActivity main = AppHost.launch(null);
        View root = main.getWindow().getDecorView();
        // After ten seconds the wait gives up without an error, and the printout may then list
        // fewer rows.
        AppHost.idleUntil(() -> rows(root).size() > 1);

        // get(0) takes the first TabLayout in find()'s parent-first order and throws if the screen
        // has none.
        TabLayout tabs = find(root, TabLayout.class).get(0);
        StringBuilder titles = new StringBuilder();
        // Two tabs titled A and B print as A | B.
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        System.out.println("title: " + main.getSupportActionBar().getTitle());
        System.out.println("tabs: " + titles);
        for (String row : rows(root))
            System.out.println("  " + row);

        // The tree is laid out again at its current exact size before drawing, and the bitmap has
        // that same size, so each view pixel maps to one bitmap pixel; a zero width or height
        // would make createBitmap() throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    /** The texts of each row of the shown list. */
    private static List<String> rows(View root) {
        // Only RecyclerViews that are visible along with all their ancestors are read, and only
        // their attached children, not every adapter item. Hidden or empty TextViews are skipped,
        // but a row without text still adds an empty string. Texts Title and Source give the row
        // Title / Source.
        List<String> rows = new ArrayList<>();
        for (RecyclerView list : find(root, RecyclerView.class)) {
            if (!list.isShown())
                continue;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                for (TextView text : find(list.getChildAt(i), TextView.class))
                    if (text.isShown() && text.getText().length() > 0)
                        row.append(row.length() == 0 ? "" : " / ").append(text.getText());
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Depth-first, with the view itself before its children, so matches come in tree order.
     */
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }
}
