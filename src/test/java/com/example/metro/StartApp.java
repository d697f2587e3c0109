package com.example.metro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		TextView label = null;
		List<View> views = new ArrayList<>();
		collect(screen, views);
		for (View v : views)
			if (v instanceof SurfaceView) {
				for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())
					callback.surfaceCreated(((SurfaceView) v).getHolder());
				v.requestLayout();
			}
			else if (v.getClass() == TextView.class && v.getParent().getParent().getParent() instanceof LayoutMain)
				label = (TextView) v;

		// 両方のタスクが終わるまで待つ
		for (int i = 0; i < 600 && !label.getText().toString().contains("最終更新"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		views.clear();
		collect(screen, views);
		for (View v : views) {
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
		System.out.println("label: " + label.getText());
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}
}
