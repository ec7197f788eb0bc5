/*
 * Starts the manifest's launcher activity, waits for it to finish, then builds the activity it
 * started and waits for broadcast_todays_wrap to become visible. It prints the main activity's
 * tabs and each visible non-empty text depth-first, then draws the screen at 480x1600 and saves
 * it.
 */
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import se.sr.sport.AppTest;
import se.sr.sport.MainActivity;

/**
 * The host's part of starting the app, as a device does: the stand-in server, the launcher
 * activity from the manifest, then the activity it opens. Prints what the screen shows and saves
 * it as target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("se.sr.sport");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity loading = Robolectric.buildActivity(launcherClass, launch).setup().get();
		waitFor(() -> loading.isFinishing());

		Intent next = shadowOf(loading).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		View root = main.getWindow().getDecorView();
		waitFor(() -> root.findViewById(se.sr.sport.R.id.broadcast_todays_wrap).getVisibility() == View.VISIBLE);

		if (main instanceof MainActivity) {
			com.actionbarsherlock.app.ActionBar bar = ((MainActivity) main).getSupportActionBar();
			for (int i = 0; i < bar.getTabCount(); i++) {
				System.out.println("[tab] " + bar.getTabAt(i).getText());
			}
		}
		print(root);

		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
		assertTrue(png.length() > 0);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
