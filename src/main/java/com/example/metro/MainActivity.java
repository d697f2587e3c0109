/*
 * Builds the screen's LayoutMain at the display density and starts a route-map task and a
 * live-train task on that same layout; onDestroy stops the train task and its timer, so it relies
 * on onCreate having set trainTask.
 */
package com.example.metro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * 起動画面。LayoutMainを表示し、路線駅情報と列車情報の取得を始める。
 */
public class MainActivity extends Activity {

	// 列車情報の取得(一分ごとに更新する)
	HttpTrainTask trainTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 画面密度を描画の倍率にする
		float scale = getResources().getDisplayMetrics().density;
		LayoutMain layoutMain = new LayoutMain(this, scale);
		((FrameLayout) findViewById(R.id.container)).addView(layoutMain);

		new HttpLineStationTask().execute(layoutMain);
		trainTask = new HttpTrainTask(this);
		trainTask.execute(layoutMain);
	}

	@Override
	protected void onDestroy() {
		// 列車情報の更新を止める
		trainTask.cancel(false);
		// The timer is checked because it may not exist yet when the screen closes.
		if (trainTask.timer != null)
			trainTask.timer.cancel();
		super.onDestroy();
	}
}
