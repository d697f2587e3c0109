/*
 * Draws the minimap: each station-to-next-station segment of the loaded lines, shrunk by 1/div,
 * plus a green rectangle for the part of the map the main surface shows. mapTop and drawLine are
 * the same objects the owning layout shares with the main surface, so each draw reflects the
 * latest scroll and filter. surfaceCreated fixes the view size and miniMapScale, and getMiniMap
 * turns a touch back into a top-left for the main view.
 */
package com.example.metro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MapSurface extends SurfaceView implements SurfaceHolder.Callback
{
	protected Point mapTop;
	protected int mapDrawWidth;
	protected int mapDrawHeight;
	private int mapWidth;
	private int mapHeight;
	private float scale;
	private float miniMapScale;

	private String[] drawLine;
	ArrayList<ArrayList<Station>> lineList;


	public MapSurface(Context context, Point mapTop, String[] drawLine, float scale)
	{
		super(context);

		setBackgroundColor(Color.BLACK);
		this.drawLine = drawLine;
		getHolder().addCallback(this);

		this.mapTop = mapTop;
		this.scale = scale;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		invalidate();
	}

	public void setInit(int width, int height, int w, int h)
	{
		mapDrawWidth = width;
		mapDrawHeight = height;
		mapWidth = w;
		mapHeight = h;
	}

	public void doDraw(int w, int h, int w2, int h2)
	{
		SurfaceHolder holder = getHolder();
		mapWidth = w2;
		mapHeight = h2;
		mapDrawWidth = w;
		mapDrawHeight = h;
		
		// lockCanvas returns null when the surface is not ready, and then nothing is drawn.
		Canvas canvas = holder.lockCanvas();
        if(canvas != null) {
    		draw(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		if(canvas == null)
			return;
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();

//		マップを描く

		if (lineList != null)
		{
			int size1 = lineList.size();
			for (int i = 0; i < size1; i++)
			{
				int size2 = lineList.get(i).size();
				for (int j = 0; j < size2; j++)
				{
					Station station = lineList.get(i).get(j);
					// A station is drawn when Common.indexOf matches its line with the filter, or
					// when the filter is the all-lines value.
					if (!Common.indexOf(drawLine[0], station.getLine()) && !drawLine[0].equals("全ての路線"))
						continue;
					int fromPosX = (int) (station.getPosX() * miniMapScale);
					int fromPosY = (int) (station.getPosY() * miniMapScale);
					int nextPosX = (int) (station.getNextPosX() * miniMapScale);
					int nextPosY = (int) (station.getNextPosY() * miniMapScale);

					// The colour follows the line's index i; indexes past the LINE_COLOR table
					// share LINE_COLOR_DEF.
					if (i >= Common.LINE_COLOR.length)
						paint.setColor(Common.LINE_COLOR_DEF);
					else
						paint.setColor(Common.LINE_COLOR[i]);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1);
					// Coordinates are shrunk by miniMapScale, shifted by 10 map units, then
					// multiplied by scale.
					canvas.drawLine( scale *  (fromPosX + 10 *  miniMapScale), scale *  (fromPosY + 10 *  miniMapScale),
								 (scale * (nextPosX + 10 *  miniMapScale)),  scale *  (nextPosY + 10 *  miniMapScale), paint);
				}
			}
		}

//		マップ範囲を描く

		int top = 1, left = 1;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN); paint.setStrokeWidth(2);

		// mapTop and the view size are in map units, so both are shrunk by miniMapScale. The rectangle
		// is inset 1 px.
		canvas.drawRect(left + mapTop.x * miniMapScale, top + mapTop.y * miniMapScale,
				left + mapTop.x * miniMapScale + mapDrawWidth * miniMapScale,
				top + mapTop.y * miniMapScale + mapDrawHeight * miniMapScale, paint);
	}
	
	// ミニマップ上の座標を、メイン画面の表示範囲の左上座標に変換して返す。
	public Point getMiniMap(Point p)
	{
		if (p == null)
			return null;
		// For example, miniMapScale 1/7, touch x 50 and view width 700 give 350 - 350 = 0.
		return new Point((int) (p.x / miniMapScale - mapDrawWidth / 2),(int) (p.y / miniMapScale - mapDrawHeight / 2));
	}
	
	public void setLineList(ArrayList<ArrayList<Station>> _lineList)
	{
		lineList = _lineList;
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		FrameLayout frame = ((Activity) getContext()).findViewById(R.id.container);
		int widthWindow = frame.getWidth();
		int heightWindow = frame.getHeight();

		// This is the same loop as on the main surface: div grows until the scaled width is at
		// most half the window, and the view takes 3559 * scale / div by 1658 * scale / div. Width
		// 1080 and scale 2 give div 14, a 508 x 236 view and a miniMapScale of 1/14.
		int div = 1;
		while (widthWindow / 2 < 3559 * scale / div)
			div++;
		getLayoutParams().width = (int) (3559 * scale / div);
		getLayoutParams().height = (int) (1658 * scale / div);
		mapWidth = (int) (3559 * scale);
		mapHeight = (int) (1658 * scale);

		miniMapScale = 1.0f / div;

		invalidate();
	}

	public void surfaceDestroyed(SurfaceHolder arg0)
	{
	}

}
