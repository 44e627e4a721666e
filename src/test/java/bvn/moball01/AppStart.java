package bvn.moball01;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher under Robolectric against the stub server, and prints
 * each screen's visible text (with a PNG under target/screens) up to the first screen that waits
 * for the user. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int count;

	@Test
	public void start() throws Exception {
		AppRunner runner = new AppRunner();
		runner.onLeave = this::show;
		runner.launch();
		show(runner.run(5000, 180000));
	}

	private void show(Activity screen) {
		count++;
		String name = count + "-" + screen.getClass().getSimpleName();
		try {
			System.out.println("=== Screen " + name + " (" + AppRunner.picture(screen, name) + ")");
		} catch (Exception e) {
			System.out.println("=== Screen " + name + " (no picture: " + e + ")");
		}
		System.out.println(AppRunner.text(screen));
	}
}
