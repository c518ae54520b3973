package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, under Robolectric: builds the Application and the named Activity from the manifest
 * with the given Intent extras, idles the main looper while background work answers, saves a picture of
 * the screen and of each dialog shown under target/start/ and prints the texts shown. An activity that
 * the named one starts is built and shown the same way. Not a test (surefire's default includes skip the
 * name); run it with
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *       -Dstart.activity=net.velrirel.withomni.MainActivity -Dstart.extras=value=100
 * start.extras: name=value pairs joined by ','; a whole number is put as an int.
 * start.wait: milliseconds to keep idling for replies (default 2000).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, System.getProperty("start.activity", "net.velrirel.withomni.MainActivity"));
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String name = pair.substring(0, eq), value = pair.substring(eq + 1);
			if (value.matches("-?\\d+"))
				intent.putExtra(name, Integer.parseInt(value));
			else
				intent.putExtra(name, value);
		}
		File dir = new File("target/start");
		dir.mkdirs();
		System.out.println("Application: " + app.getClass().getName());

		for (int step = 0; intent != null && step < 4; step++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(Long.getLong("start.wait", 2000));
			String name = type.getSimpleName();
			System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
			save(activity.getWindow().getDecorView(), new File(dir, name + "-screen.png"));
			print(activity.getWindow().getDecorView(), "  ");
			int n = 0;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (!dialog.isShowing())
					continue;
				n++;
				System.out.println("-- dialog " + n + ": " + dialog.getClass().getName());
				save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog" + n + ".png"));
				print(dialog.getWindow().getDecorView(), "  ");
			}
			if (ShadowToast.getLatestToast() != null)
				System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("pictures in " + dir.getAbsolutePath());
	}

	// runs what is due on the main looper until the time is up: replies arrive from other threads
	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(View view, File file) throws Exception {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			View root = view.getRootView();
			int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getPath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
			if (!shown.isEmpty())
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", "\\n"));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
