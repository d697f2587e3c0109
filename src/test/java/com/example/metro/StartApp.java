/*
 * Launches the app under Robolectric with native graphics on a 1024x768 landscape screen, captures
 * what it shows as an image, prints the captured button and label texts, and saves the image as a
 * PNG. launch() must run first: it builds MainActivity, fires the surface callbacks and pumps the
 * main looper until the update label is filled. The resulting layout is then drawn from the
 * window's decor view. The static controller keeps the last activity's lifecycle for later use.
 */
package com.example.metro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host, as a device would, and writes what the screen
 * shows to target/screen.png. Run it with the API stand-in up (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartApp {

	// the last started activity's lifecycle
	static ActivityController<MainActivity> controller;

	@Test
	public void start() throws Exception {
		LayoutMain layout = launch();
		View screen = ((Activity) layout.getContext()).getWindow().getDecorView();
		// The decor view has a size here only because setup() in launch has already laid it out; a
		// zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		List<View> views = new ArrayList<>();
		// The list is in depth-first order, so each SurfaceView is pasted after its parents have
		// been drawn.
		collect(screen, views);
		for (View v : views) {
			// Each SurfaceView is drawn again on its own bitmap and pasted at its window position,
			// over what the decor pass left there.
			if (v instanceof SurfaceView) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				Bitmap surface = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(surface));
				canvas.drawBitmap(surface, at[0], at[1], null);
			} else if (v instanceof Button && v.getParent().getParent() instanceof ButtonArray) {
				System.out.println("button: " + ((Button) v).getText());
			}
		}
		System.out.println("label: " + label(layout).getText());
		// The path is relative to the working directory, and the target folder must already exist
		// or this throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Starts MainActivity and does what Android does for its surfaces, which Robolectric's holder
	 * leaves undone: surfaceCreated, then a new layout. Waits for both tasks.
	 */
	static LayoutMain launch() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// These casts fix the view tree's shape: a reordered or retyped child throws
		// ClassCastException instead of finding another view.
		LayoutMain layout = (LayoutMain) ((FrameLayout) activity.findViewById(R.id.container)).getChildAt(0);
		SurfaceView[] surfaces = { (SurfaceView) ((FrameLayout) layout.getChildAt(0)).getChildAt(0),
				(SurfaceView) ((LinearLayout) layout.getChildAt(1)).getChildAt(0) };
		for (SurfaceView surface : surfaces) {
			// surfaceCreated goes to every registered callback before the layout is requested
			// again, for both surfaces in turn.
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(surface.getHolder());
			surface.requestLayout();
		}
		// Runs at most 600 rounds 50 ms apart, about 30 seconds, idling the looper so that posted
		// work runs. On timeout it falls through without failing.
		for (int i = 0; i < 600 && !label(layout).getText().toString().endsWith("最終更新"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle runs whatever was posted in the round that changed the label, or after a
		// timeout.
		shadowOf(Looper.getMainLooper()).idle();
		return layout;
	}

	// 更新時刻の表示
	static TextView label(LayoutMain layout) {
		// Counted from the layout, this is child 1 of child 1 of child 1.
		return (TextView) ((LinearLayout) ((LinearLayout) layout.getChildAt(1)).getChildAt(1)).getChildAt(1);
	}

	/**
	 * Walks the tree depth-first, adding each parent before its children.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}
}
