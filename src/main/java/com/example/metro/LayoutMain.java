/*
 * Builds the main screen: the scrolling main surface with a line picker over it, then a row
 * holding the minimap and a column with a button that calls the picker's switchVisible and a
 * data-time label. Both surfaces get the same mapTop Point, the top-left of the shown map area,
 * and the same one-element drawLine array holding the line filter. So a drag, a minimap touch or a
 * picker click is seen by the other surface on its next draw. setLineList and setTrainList feed
 * data in and post view updates through mHandler.
 */
package com.example.metro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LayoutMain extends LinearLayout {

	private GameSurface gameSurface;
	private MapSurface mapSurface;
	private ButtonArray lineBtn;
	private TextView textView;

	private Point mapTop;
	/**
	 * Kept as an array so the picker can change the filter in place; when drawLine[0] is the
	 * all-lines string, MapSurface draws every line.
	 */
	private String[] drawLine;
	private String[] time;
	private ArrayList<String> lineText;
	private ArrayList<String> lineID;
	private Handler mHandler = new Handler();

	public LayoutMain(Context context, final float scale) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		mapTop = new Point();
		drawLine = new String[1];
		drawLine[0] = "全ての路線";
		time = new String[1];
		time[0] = "";

		FrameLayout layout = new FrameLayout(context);

		addView(layout);
		gameSurface = new GameSurface(context, mapTop, drawLine, scale) {

			public void surfaceCreated(SurfaceHolder arg0) {
				FrameLayout frame = ((Activity) getContext())
						.findViewById(R.id.container);
				widthWindow = frame.getWidth();
				heightWindow = frame.getHeight();

				// div is the smallest whole divisor that brings 3559 * scale / div down to at most
				// half the window width. MapSurface computes the same div, so the height taken off
				// here equals the minimap height; for example width 1080 and scale 2 give div 14
				// and a cut of (int)(3316 / 14) = 236.
				int div = 1;
				while (widthWindow / 2 < 3559 * scale / div) {
					div++;
				}
				getLayoutParams().width = widthWindow;
				getLayoutParams().height = heightWindow
						- (int) (1658 * scale / div);

				if (mapSurface != null) {
					mapSurface.setInit(getLayoutParams().width,
							getLayoutParams().height, 3559, 1558);
					mapSurface.invalidate();
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				float x = event.getX(), y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = x;
					startY = y;
					startTime = event.getEventTime();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Both branches add startX - x to mapTop, so dragging the finger left moves
					// the view right across the map. Steps of 1 px or less leave startX as it is,
					// so they add up until they pass the threshold.
					if (Math.abs(startX - x) > 1) {
						if (startX - x > 0) {
							mapTop.x += Math.abs(startX - x);
							startX = x;
						} else {
							mapTop.x -= Math.abs(startX - x);
							startX = x;
						}
					}

					if (Math.abs(startY - y) > 1) {
						if (startY - y > 0) {
							mapTop.y += Math.abs(startY - y);
							startY = y;
						} else {
							mapTop.y -= Math.abs(startY - y);
							startY = y;
						}
					}

					// Clamps the view to the range 0 to maxWidth minus the view width plus a 100 *
					// scale margin; for example maxWidth 7118, width 1080 and scale 2 cap mapTop.x
					// at 6238.
					if (mapTop.x * scale < 0)
						mapTop.x = 0;
					if (mapTop.x > maxWidth - getLayoutParams().width
							+ scale * 100)
						mapTop.x = (int) (maxWidth - getLayoutParams().width + scale * 100);
					if (mapTop.y < 0)
						mapTop.y = 0;
					if (mapTop.y > maxHeight - getLayoutParams().height
							+ scale * 100)
						mapTop.y = (int) (maxHeight - getLayoutParams().height + scale * 100);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release within 500 ms of the press counts as a tap and goes to checkTrain
					// with the release position, even if the finger moved.
					if (event.getEventTime() - startTime < 500) {
						checkTrain(x, y);
					}
				}

				doDraw();
				if (mapSurface != null) {
					mapSurface.doDraw(getLayoutParams().width, getLayoutParams().height, maxWidth + 100, 1558);
					mapSurface.invalidate();
				}
				return true;
			}
		};
		layout.addView(gameSurface);

		lineBtn = new ButtonArray(context) {

			@Override
			protected void click(int num) {
				// num indexes lineID, which setLineList fills; both surfaces see the new filter
				// through the shared drawLine array.
				drawLine[0] = lineID.get(num);
				gameSurface.invalidate();
				mapSurface.invalidate();
			}
		};
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		layout.addView(lineBtn, param);

		LinearLayout horizLayout = new LinearLayout(context);
		horizLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(horizLayout);

		mapSurface = new MapSurface(context, mapTop, drawLine, scale) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				Point point = getMiniMap(new Point((int) event.getX(),
						(int) event.getY()));
				if (point != null && gameSurface != null) {
					mapTop.x = point.x;
					mapTop.y = point.y;
					gameSurface.checkMapTop();
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onDragEvent(DragEvent event) {
				Point point = getMiniMap(new Point((int) event.getX(),
						(int) event.getY()));
				if (point != null && gameSurface != null) {
					mapTop.x = point.x;
					mapTop.y = point.y;
					gameSurface.checkMapTop();
				}
				invalidate();
				return true;
			}
		};
		horizLayout.addView(mapSurface);
		// Starts at 1 x 1; MapSurface.surfaceCreated later sets its real size from the window
		// width.
		mapSurface.getLayoutParams().width = 1;
		mapSurface.getLayoutParams().height = 1;

		LinearLayout verticalLayout = new LinearLayout(context);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		horizLayout.addView(verticalLayout);

		Button btn = new Button(context);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lineBtn.switchVisible();
			}
		});
		btn.setText("路線別表示");
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		verticalLayout.addView(btn, param2);

		textView = new TextView(context);
		verticalLayout.addView(textView);
	}

	public void setLineList(ArrayList<ArrayList<Station>> _lineList) {
		if (_lineList == null)
			return;

		gameSurface.setLineList(_lineList);
		mapSurface.setLineList(_lineList);

		int size = _lineList.size();
		lineText = new ArrayList<String>();
		lineID = new ArrayList<String>();

		// Keeps one entry per line: a list is skipped when Common.indexOf matches its first
		// station's line with that of any earlier list. Each inner list needs at least one
		// station, since get(0) is read.
		for (int i = 0; i < size; i++) {
			String line = _lineList.get(i).get(0).getLine();

			boolean isDup = false;
			for (int j = 0; j < i; j++)
				if (Common.indexOf(line, _lineList.get(j).get(0).getLine())) {
					isDup = true;
					break;
				}

			if (!isDup) {
				lineText.add(_lineList.get(i).get(0).getLineName() + "線");
				lineID.add(_lineList.get(i).get(0).getLine());
			}
		}
		// The all-lines entry is added last, so it has the final index in both lists, even when
		// _lineList is empty.
		lineText.add("全ての路線");
		lineID.add("全ての路線");

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				lineBtn.setButton(lineText);
				mapSurface.invalidate();
			}
		});
	}

	public void setTrainList(ArrayList<Train> _trainList) {
		if (_trainList == null || _trainList.size() == 0)
			return;

		// The data time comes from the first train only; a null or empty list keeps the previous
		// time and trains.
		time[0] = _trainList.get(0).getDataTime();
		gameSurface.setTrainList(_trainList);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				textView.setText(time[0] + "\n最終更新");
			}
		});
	}

}
