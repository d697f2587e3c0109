/*
 * Paints a metro map on a SurfaceView: station squares, colored line segments and station names
 * from lineList, then moving train dots and a caption for the selected train. Every position is
 * scaled by scale and shifted by mapTop, and only lines passing the drawLine[0] filter are drawn.
 * setLineList and setTrainList each stop the current draw loop, link timetable station ids to
 * Station objects on the trains through mergeStation, and start a new loop calling doDraw about
 * ten times a second. checkMapTop clamps scrolling and checkTrain selects the train nearest a
 * touch.
 */
package com.example.metro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class GameSurface extends SurfaceView implements SurfaceHolder.Callback{

    //描画関連
    boolean drawFlag;
    float startX, startY;
    int heightWindow, widthWindow;
    /**
     * Multiplier from stored coordinates to pixels; it also scales square sizes, text sizes and
     * dot radii.
     */
    protected float scale;
    /**
     * Scaled map extent, set by setLineList and used as the scroll limit in checkMapTop.
     */
    protected int maxWidth, maxHeight;
    /**
     * Pixel offset of the view's top-left corner in the scaled map, subtracted from every drawn
     * position; it is the constructor's Point, and checkMapTop writes its fields in place.
     */
    protected Point mapTop;

    //リアルタイム描画スレッド用
    boolean runningFlag;
    /**
     * Volatile so a running loop sees its replacement; the loops from setLineList and setTrainList
     * exit once _thread is no longer their own thread.
     */
    volatile Thread _thread;

    //路線情報
    private ArrayList<ArrayList<Station>> lineList;
    private ArrayList<Train> trainList;

    /**
     * Only element 0 is read: a line filter, or the label 全ての路線, which draws every line.
     */
    private String[] drawLine;

    long startTime;


    public GameSurface(Context context, Point mapTop, String[] drawLine, float scale) {
        super(context);

        //描画情報
        this.mapTop = mapTop;
        this.drawLine = drawLine;
        this.scale = scale;
        // Registering the callback makes surfaceChanged draw a frame as soon as the surface gets
        // its size.
        getHolder().addCallback(this);

        //リアルタイム描画用スレッド作成
        _thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        runningFlag = true;
                        // Redraws about every 100 ms until runningFlag is cleared.
                        while (runningFlag) {
                            doDraw();
                            try {
                                Thread.sleep(100);
                            } catch(InterruptedException e) {}
                        }
                    }
                });
    }

    /**
     * 描画処理
     */
    private void doDraw(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        draw(canvas);
        holder.unlockCanvasAndPost(canvas);
    }
    /**
     * lockCanvas returns null while the surface is unavailable, so that frame is skipped rather
     * than drawn.
     */
    public void doDraw() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            draw(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }
    /**
     * Paints in layers, each pass over lineList on top of the one before: segments cover station
     * squares, names cover segments, and trains cover all.
     */
    @Override
    public void draw(Canvas canvas) {
        //背景色の設定
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();

        int size ;
        if(lineList != null){
            //駅のポイントの描画
            size = lineList.size();
            for(int countLine = 0; countLine < size; countLine++ ){
                int sizeTmp = lineList.get(countLine).size();
                for(int countStation = 0; countStation < sizeTmp; countStation++){
                    Station station = lineList.get(countLine).get(countStation);
                    if(Common.indexOf(drawLine[0], station.getLine()) || drawLine[0].equals("全ての路線")){
                        // A station at x 100 with scale 1.5 and mapTop.x 30 lands at 150 − 30 =
                        // 120 pixels.
                        int posX = (int)(station.getPosX() * scale) - mapTop.x;
                        int posY = (int)(station.getPosY() * scale) - mapTop.y;

                        paint.setColor(Color.BLACK);
                        paint.setStyle(Paint.Style.FILL);
                        // A black square of side 20*scale under a gray one inset 2 pixels gives a
                        // bordered box; at scale 1, a 20-pixel square with a 2-pixel rim.
                        canvas.drawRect(posX, posY, posX + 20 * scale, posY + 20 * scale, paint);

                        paint.setColor(Color.rgb(140, 140, 140));
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(posX + 2, posY + 2, posX + 20 * scale - 2 , posY + 20 * scale - 2, paint);
                    }
                }
            }


            //路線の描画
            for(int countLine = 0; countLine < size; countLine++ ){
                int sizeTmp = lineList.get(countLine).size();
                for(int countStation = 0; countStation < sizeTmp; countStation++){
                    Station station = lineList.get(countLine).get(countStation);
                    if(Common.indexOf(drawLine[0], station.getLine()) || drawLine[0].equals("全ての路線")){
                        // Each station adds one segment from its getCmpPos point to its
                        // getCmpNextPos point, so a line is a chain of per-station segments.
                        int posX = (int)(station.getCmpPosX() * scale) - mapTop.x;
                        int posY = (int)(station.getCmpPosY() * scale) - mapTop.y;
                        int posNextX = (int)(station.getCmpNextPosX() * scale) - mapTop.x;
                        int posNextY = (int)(station.getCmpNextPosY() * scale) - mapTop.y;

                        paint.setColor(Color.BLACK);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(5);
                        // The 10*scale offset runs the segment through the middle of the station
                        // square; a 5-pixel black stroke under a 3-pixel colored one leaves a
                        // 1-pixel black edge each side.
                        canvas.drawLine(posX + 10 * scale, posY + 10 * scale , posNextX + 10 * scale, posNextY + 10 * scale, paint);

                        if(countLine >= Common.LINE_COLOR.length){
                            paint.setColor(Common.LINE_COLOR_DEF);
                        }else{
                            paint.setColor(Common.LINE_COLOR[countLine]);
                        }
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(3);
                        canvas.drawLine(posX + 10 * scale, posY + 10 * scale , posNextX + 10 * scale, posNextY + 10 * scale, paint);
                    }
                }
            }

            //駅名の描画
            for(int countLine = 0; countLine < size; countLine++ ){
                int sizeTmp = lineList.get(countLine).size();
                for(int countStation = 0; countStation < sizeTmp; countStation++){
                    Station station = lineList.get(countLine).get(countStation);

                    if(Common.indexOf(drawLine[0], station.getLine()) || drawLine[0].equals("全ての路線")){
                        int posX = (int)(station.getPosX() * scale) - mapTop.x ;
                        int posY = (int)(station.getPosY() * scale) - mapTop.y ;
                        int size_c = (int)(12 * scale);

                        paint.setColor(Color.BLACK);
                        paint.setTextSize(size_c);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(3);

                        // The baseline sits one text height below the square's bottom edge, so the
                        // name appears just under the square.
                        canvas.drawText(station.getName(), posX, posY + 20 * scale + size_c, paint);
                    }
                }
            }
        }



        // drawFlag is false while setLineList or setTrainList is merging, so trains are skipped
        // for those frames.
        if(trainList != null && drawFlag){
            // Stays 0 when no drawn train is selected; the caption check then looks at
            // trainList.get(0).
            int selectId = 0;
            //列車の描画
            size = trainList.size();


            for(int countTrain = 0; countTrain < size; countTrain++ ){
                Train train = trainList.get(countTrain);
                if(train.isEnd()) continue;
                if(Common.indexOf(drawLine[0], train.getLine()) || drawLine[0].equals("全ての路線")){
                    // move is called inside draw, once per frame for each unfinished train that
                    // passes the filter, before its position is read.
                    train.move();
                    // A train whose position is exactly (0, 0) after moving is not drawn.
                    if(train.getPosX() == 0 && train.getPosY() == 0) continue;
                    int posX = (int)(train.getPosX() * scale) - mapTop.x;
                    int posY = (int)(train.getPosY() * scale) - mapTop.y;

                    // A selected train gets a black ring of radius 7*scale instead of 6*scale
                    // around its 5*scale colored dot, doubling its border.
                    int scale_t = 1;
                    if(train.isSelect()){
                        scale_t = 2;
                        selectId = countTrain;
                    }

                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(posX  + 10 * scale , posY + 10 * scale  , (5 + scale_t) * scale, paint);

                    int lineColor = Common.getLineColor(train.getLine());
                    paint.setColor(lineColor);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(posX  + 10 * scale , posY + 10 * scale  , 5 * scale, paint);

                    if(train.isSelect()) selectId = countTrain;
                }
            }
            //選択中の列車の説明を表示
            if(size > 0 && trainList.get(selectId).isSelect()){
                Train train = trainList.get(selectId);
                double posX = (int)(train.getPosX() * scale) - mapTop.x + 10 * scale;
                double posY = (int)(train.getPosY() * scale) - mapTop.y + 10 * scale;

                int size_t = (int)(12 * scale);
                String descStr[] ={
                    train.getLineName(),
                    train.getRailDirectionJpn() + "行き",
                    "終点：" + train.getTerminalStationJpn(),
                    train.getTypeJpn()};
                // Box size assumes each character is about one text size wide: at scale 1, size_t
                // is 12, so 6 characters and 4 rows give an 84 by 60 box.
                int lenStr = 0;
                for(int countStr = 0; countStr < descStr.length; countStr++){
                    lenStr = Math.max(lenStr, descStr[countStr].length());
                }

                int widthDesc = size_t * (lenStr + 1);
                int heightDesc = size_t * (descStr.length + 1);

                // The box sits up and left of the dot, flipping right when the dot is in the left
                // half of the layout width and down when in the top half.
                int posLeftX = (int) (posX - widthDesc);
                if(posX < getLayoutParams().width / 2 ){
                    posLeftX = (int)(posX );
                }
                int posLeftY = (int) (posY - heightDesc);
                if(posY < getLayoutParams().height / 2 ){
                    posLeftY = (int)(posY);
                }

                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(posLeftX - 1, posLeftY - 1, posLeftX + widthDesc + 1, posLeftY + heightDesc + 1, paint);
                paint.setColor(Color.rgb(230, 230, 230));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(posLeftX, posLeftY, posLeftX + widthDesc, posLeftY  + heightDesc, paint);

                paint.setColor(Color.BLACK);
                paint.setTextSize(size_t);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
                for(int countDesc = 0; countDesc < descStr.length; countDesc++){
                    // Row k has its baseline size_t*(k+1) below the box top, keeping the first row
                    // inside the box.
                    canvas.drawText(descStr[countDesc], posLeftX, posLeftY + size_t * (countDesc + 1), paint);
                }
            }
        }
    }


    public ArrayList<ArrayList<Station>> getLineList() {
        return lineList;
    }

    public void setLineList(ArrayList<ArrayList<Station>> _lineList) {
        // The old loop ends after its current sleep, as it is no longer _thread. drawFlag hides
        // trains until the merge is done.
        runningFlag = false;
        _thread = null;
        drawFlag = false;
        this.lineList = _lineList;
        // Re-links the current trains to stations of the new lines; with no trains yet,
        // mergeStation returns at once.
        mergeStation(trainList, _lineList);
        drawFlag = true;
        _thread = new Thread(new Runnable(){
            @Override
            public void run() {
                runningFlag = true;
                while (runningFlag && _thread == Thread.currentThread()) {
                    doDraw();
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {}
                }
            }
        });
        _thread.start();

        if(_lineList != null){
            // Bounds come from the first station of the first line, times Station.MAP_SCALE and
            // scale, so a non-null list needs a non-empty first line.
            maxWidth  = (int) ((_lineList.get(0).get(0).getMaxLon() - _lineList.get(0).get(0).getMinLon()) * Station.MAP_SCALE * scale);
            maxHeight = (int) ((_lineList.get(0).get(0).getMaxLat() - _lineList.get(0).get(0).getMinLat()) * Station.MAP_SCALE * scale);
        }
    }
    public void setTrainList(ArrayList<Train> _trainList) {
        runningFlag = false;
        _thread = null;
        drawFlag = false;
        // With both lists present mergeStation also stores _trainList in trainList; the assignment
        // below covers a null lineList, where the merge returns early.
        mergeStation(_trainList, lineList);
        trainList = _trainList;
        drawFlag = true;
        _thread = new Thread(new Runnable(){
            @Override
            public void run() {
                runningFlag = true;
                while (runningFlag && _thread == Thread.currentThread()) {
                    doDraw();
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {}
                }
            }
        });
        _thread.start();


    }

    /**
     * 駅情報と列車情報をマージ
     */
    private void mergeStation(ArrayList<Train> _trainList,  ArrayList<ArrayList<Station>> _lineList){
        // With either list missing nothing is linked and trainList is left unchanged.
        if(_trainList == null || _lineList == null){
            return;
        }

        //時刻表の駅IDから駅情報を対応付ける
        int size = _trainList.size();
        for(int countTrain = 0; countTrain < size; countTrain++){
            ArrayList<TimeTable> tmpTimeDepTable = _trainList.get(countTrain).getTimeTableDep();
            TimeTable tmpArvTimeTable = _trainList.get(countTrain).getTimeTableArv();
            // A train lacking either timetable part is skipped and keeps whatever station links it
            // had.
            if(tmpTimeDepTable == null || tmpArvTimeTable == null ) continue;
            int sizeTimeTable = tmpTimeDepTable.size();
            ArrayList<Station> stationDep = new ArrayList<Station>();
            Station stationArv = null;
            for(int i = 0; i < sizeTimeTable; i++ ){
                // The labeled block exits both loops at the first station with a matching id.
                // Unmatched ids are dropped, so stationDep can be shorter than the timetable.
                loop:{
                    int sizeLines = _lineList.size();
                    for(int countLine = 0; countLine < sizeLines; countLine++ ){
                        int sizeStations = _lineList.get(countLine).size();
                        for(int countStation = 0; countStation < sizeStations; countStation++){
                            // Each timetable entry's getStation is compared with every Station's
                            // getId across all lines, a linear search per entry.
                            if(_lineList.get(countLine).get(countStation).getId().equals(tmpTimeDepTable.get(i).getStation())){
                                stationDep.add(_lineList.get(countLine).get(countStation));
                                break loop;
                            }
                        }
                    }
                }
            }

            _trainList.get(countTrain).setStationDep(stationDep);
            loop:{
                int sizeLines = _lineList.size();
                for(int countLine = 0; countLine < sizeLines; countLine++ ){
                    int sizeStations = _lineList.get(countLine).size();
                    for(int countStation = 0; countStation < sizeStations; countStation++){
                        if(_lineList.get(countLine).get(countStation).getId().equals(tmpArvTimeTable.getStation())){
                            stationArv = _lineList.get(countLine).get(countStation);
                            break loop;
                        }
                    }
                }
            }
            // If no station matches the arrival entry, the train keeps its previous arrival
            // station.
            if(stationArv != null) _trainList.get(countTrain).setStationArv(stationArv);

            //対応路線の選定
            int sizeLine = _lineList.size();
            for(int i = 0; i < sizeLine; i++ ){
                // A train is tied to the first line whose first station reports the train's line;
                // each line needs at least one station.
                if(_lineList.get(i).get(0).getLine().equals(_trainList.get(countTrain).getLine())){
                    _trainList.get(countTrain).setLineStation(_lineList.get(i));
                    break;
                }
            }

            //駅名の日本語変換
            _trainList.get(countTrain).setFromStationJpn(getStationJpn(_trainList.get(countTrain).getFromStation()));
            _trainList.get(countTrain).setToStationJpn(getStationJpn(_trainList.get(countTrain).getToStation()));
            _trainList.get(countTrain).setTerminalStationJpn(getStationJpn(_trainList.get(countTrain).getTerminalStation()));

        }

        trainList = _trainList;
    }

    /**
     *画面作成
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Nothing is stopped here; the loop keeps running and doDraw skips frames while no canvas can
     * be locked.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // 画面から外されたら描画スレッドを止める
        runningFlag = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
        // Draws once right away so a resized surface is not blank until the loop's next pass.
        doDraw(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Claims every touch event so the view keeps receiving the gesture; nothing is done with
        // it here.
        return true;
    }

    @Override
    public boolean onDragEvent(DragEvent event){
        return true;
    }

    /**
     * 地図のスクロールチェック。
     */
    public void checkMapTop(){
       // Clamps each axis to 0 through max − view size + 100*scale: with maxWidth 2000, width 800
       // and scale 1, x stays within 0 to 1300. The upper clamp runs last, so a map narrower than
       // the view gives a negative offset.
       if(mapTop.x * scale < 0){
           mapTop.x = 0;
       }
       if(mapTop.x > maxWidth - getLayoutParams().width + 100 * scale){
           mapTop.x = (int) (maxWidth - getLayoutParams().width + 100 * scale);
       }
       if(mapTop.y < 0){
           mapTop.y = 0;
       }
       if(mapTop.y > maxHeight - getLayoutParams().height + 100 * scale){
           mapTop.y = (int) (maxHeight - getLayoutParams().height + 100 * scale);
       }
    }

    /**
     * 列車とタッチしたかチェック。タッチしたら列車を選択状態にする
     * @param x: x座標
     * @param y：y座標
     * @return 常にfalse
     */
    protected boolean checkTrain(float x, float y){
        // Clears every selection first, so at most one train is selected afterwards.
        if(trainList != null){
            //位置があるかを確認する
            int  selectId = 0;
            double minDistance = 0;
            int size = trainList.size();
            for(int countTrain = 0; countTrain < size; countTrain++ ){
                Train train = trainList.get(countTrain);

                train.setSelect(false);

                // Distance is Manhattan distance from the touch to a point 5*scale inside the
                // train's scaled position.
                int posX = (int)(train.getPosX() * scale - mapTop.x + 5 * scale);
                int posY = (int)(train.getPosY() * scale - mapTop.y + 5 * scale);

                // The first train seeds the minimum; later trains replace it only when strictly
                // closer, so ties keep the earlier index.
                if(countTrain == 0){
                    minDistance = Math.abs(posX - x ) + Math.abs(posY - y) ;
                }else if(minDistance > Math.abs(posX - x ) + Math.abs(posY - y) ){
                    minDistance = Math.min(minDistance, Math.abs(posX - x ) + Math.abs(posY - y));
                    selectId = countTrain;
                }
            }
            //minDistanceが一定以下の場合、データを表示
            if(size > 0 && minDistance < 32 * scale){
                trainList.get(selectId).setSelect();
            }
        }
        return false;
    }

    /**
     * 駅番号を日本語に変換
     */
    private String getStationJpn(String station){
        // Matches by getStation in the field lineList, which setLineList assigns before its merge.
        // No match falls back to Common.getOtherStationJpn.
        String stationJpn = "";
        // With no lineList the search is skipped and the fallback below is used.
        if(lineList != null){
            loop:{
                int sizeLines = lineList.size();
                for(int countLine = 0; countLine < sizeLines; countLine++){
                    int sizeStations = lineList.get(countLine).size();
                    for(int countStation = 0; countStation < sizeStations; countStation++){
                        if(lineList.get(countLine).get(countStation).getStation().equals(station)){
                            stationJpn = lineList.get(countLine).get(countStation).getName();
                            break loop;
                        }
                    }
                }
            }
        }
        if(stationJpn.equals("")){
            stationJpn = Common.getOtherStationJpn(station);
        }

        return stationJpn;
    }
}
