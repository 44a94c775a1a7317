/*
 * Replays a recorded running track for one match record on a LocusTextureView. initView reads the
 * "data" argument and wires the click, drag and playback listeners, and initViewModel asks
 * RunLocusModel for the ground's corner points and the local data file path. Each result comes
 * back through onExecuteSuccess, sets its own flag and calls setLocusCoordinate, which parses the
 * file only once both flags are set and then hands the coordinates and the ground's aspect ratio
 * to the view on the UI thread. Drag callbacks map a bar position to milliseconds of the view's
 * total time, and runtime moves the bar as playback advances.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.LocusDataUtil;
import com.pelvovio.presentation.view.activity.match.DragSeek;
import com.pelvovio.presentation.view.activity.match.LocusTextureView;
import com.pelvovio.presentation.viewmodel.match.RunLocusModel;
import com.pelvovio.utils.DateUtil;
import com.pelvovio.utils.FileUtil;
import com.torletor.presentation.viewmodel.IViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RunLocusFragment extends BaseMatchFragment implements DragSeek.OnDragListener, LocusTextureView.OnStatusChangeListener, RunLocusModel.IObserver,LocusTextureView.RuntimeListener,View.OnClickListener{

    private TeamMatchRecord mInfo;
    private RunLocusModel mModel;
    private LocusTextureView mView;
    private DragSeek dragBar;
    private TextView time;
    private View drawType;
    private View mMultiple;
    private View playOrPause;
    private String dataFile;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multiple_fl:
                changeMultiple();
                break;
            case R.id.playOrPause_fl:
                playOrPause();
                break;
            case R.id.drawType_fl:
                changeDrawType();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the view's draw type between 0 and 1 and swaps the button icon to match; any other
     * value leaves both unchanged.
     */
    private void changeDrawType() {
        ImageView drawType_iv = (ImageView) drawType.findViewById(R.id.drawType_iv);

        int drawType = mView.getDrawType();

        if (drawType == 0){
            mView.setDrawType(1);
            drawType_iv.setImageResource(R.drawable.ic_circle);
        }else if (drawType == 1){
            mView.setDrawType(0);
            drawType_iv.setImageResource(R.drawable.ic_path);
        }

    }

    /**
     * Cycles the playback multiple 1 → 3 → 5 → 1 and relabels the button, so 3 becomes 5 and shows
     * "5X". An unrecognised value is kept and only relabelled.
     */
    private void changeMultiple() {
        TextView multiple_tv = (TextView) mMultiple.findViewById(R.id.multiple_tv);
        int newMultiple = 0;

        // This local shadows the View field of the same name, which has already been used above to
        // find the label.
        int mMultiple = mView.getMultiple();
        if (mMultiple == 1){
            mView.setMultiple(3);
            newMultiple = 3;
        }else if (mMultiple == 3){
            mView.setMultiple(5);
            newMultiple = 5;
        }else if (mMultiple == 5){
            mView.setMultiple(1);
            newMultiple = 1;
        }else {
            newMultiple = mMultiple;
        }

        multiple_tv.setText(newMultiple + "X");
    }

    /**
     * Status 1 pauses, and both 0 and 2 start playback; other statuses are ignored. onStatusChange
     * uses the same mapping for the icon.
     */
    private void playOrPause() {
        int mStatus = mView.getStatus();
        if (mStatus == 1){
            mView.pause();
        }else  if (mStatus == 0){
            mView.start();
        }else if (mStatus == 2){
            mView.start();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_run_locus;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initView() {
        // A missing "data" entry leaves mInfo null, and initViewModel then starts no load, so the
        // view stays empty.
        mInfo = (TeamMatchRecord) getArguments().get("data");
        mView = (LocusTextureView) mRootView.findViewById(R.id.test);
        mView.setRuntimeListener(this);
        mView.setOnStatusChangeListener(this);
        dragBar = (DragSeek) mRootView.findViewById(R.id.dragBar);
        dragBar.setOnDragListener(this);
        time = (TextView) mRootView.findViewById(R.id.timer_tv);
        drawType = mRootView.findViewById(R.id.drawType_fl);
        drawType.setOnClickListener(this);
        mMultiple = mRootView.findViewById(R.id.multiple_fl);
        mMultiple.setOnClickListener(this);
        playOrPause = mRootView.findViewById(R.id.playOrPause_fl);
        playOrPause.setOnClickListener(this);
    }

    @Override
    protected void initViewModel() {
        // setLocusCoordinate waits until both flags are set, so the order in which these two
        // results arrive does not matter.
        mModel = new RunLocusModel(this);
        if (mInfo != null) {
            mModel.getGroundInfo(mInfo.getGroundId());
            mModel.getLocusData(mInfo.getDataUrl());
        }
    }

    /**
     * 拖拽
     * @param position
     */
    @Override
    public void onDragBar(float position) {
        long totalTime = mView.getTotalTime();

        // Position is a fraction of the whole track: with a total of 600000 ms and a position of
        // 0.25 the label shows 150000 ms; the cast drops any fractional millisecond.
        long timeByMillisecond = (long) (totalTime * position);
        //显示拖拽位置对应的时间
        String text = ConvertUtil.convertHoursByMillisecond(timeByMillisecond);

        time.setText(text);
    }

    /**
     * 拖拽起点
     * @param position
     */
    @Override
    public void onDragLeft(float position,int selectedCount) {
        long totalTime = mView.getTotalTime();

        // Same mapping as onDragBar, but the value moves the start of the selected time window
        // instead of the label.
        long timeByMillisecond = (long) (totalTime * position);

        //设置选中时间的起点
        mView.setStartTime(timeByMillisecond);
    }

    /**
     * 拖拽终点
     * @param position
     */
    @Override
    public void onDragRight(float position,int selectedCount) {
        long totalTime = mView.getTotalTime();

        // Sets the end of the selected window; the view keeps the start and end it was given
        // separately.
        long timeByMillisecond = (long) (totalTime * position);

        //设置选中时间的终点
        mView.setEndTime(timeByMillisecond);
    }
    @Override
    public void onStartExecuting(int code) {

    }


    /**
     * 执行失败 , 可能原因未能获得定位数据
     * @param code
     * @param t
     */
    @Override
    public void onExecuteFail(int code, Throwable t) {
        // Only a failed track load shows the error prompt; a failed ground lookup is silent, and
        // nothing is drawn because the corner flag never gets set.
        switch (code){
            case TASK_LOCUS_DATA:
                View promptError = findViewById(R.id.promptError_tv);
                promptError.setVisibility(View.VISIBLE);
                break;
            case TASK_GROUND_INFO:
                break;
        }
    }

    /**
     * 获得到初始数据
     * @param code
     * @param objects
     */
    @Override
    public void onExecuteSuccess(int code, Object... objects) {
        // A null or empty result sets no flag, so the track is never parsed.
        if (objects == null || objects.length == 0 || objects[0] == null) return;
        switch (code) {
            case TASK_GROUND_INFO: //获得足球场四角坐标
                Ground ground = (Ground) objects[0];
                setCornerValue(ground);
                break;
            case TASK_LOCUS_DATA: //获得本地CGS数据文件链接
                String dataFile = (String) objects[0];
                setStream(dataFile);
                break;
        }
    }

    /**
     * Corner points and the two readiness flags are shared by setCornerValue, setStream and
     * setLocusCoordinate.
     */
    private Point mLeftCorner;
    private Point mRightCorner;
    private boolean mCornerAssigned;
    private boolean mStreamAssigned;

    /**
     * 设置CGS数据文件
     * @param dataFile
     */
    private void setStream(String dataFile) {
        this.dataFile = dataFile;
        mStreamAssigned = true;
        setLocusCoordinate();
    }

    /**
     * 显示定位数据
     */
    private void setLocusCoordinate() {
        InputStream is = null;
        boolean error = false;

        try {
            // With only one input ready this does nothing; the later of the two callbacks performs
            // the parse.
            if (mStreamAssigned && mCornerAssigned) {

                is =  FileUtil.getInputStreamByPath(dataFile);

                final List coordinates = LocusDataUtil.getCoordinatesByStream(mLeftCorner, mRightCorner, is);
                is.close();
                // A null or empty coordinate list leaves the view unchanged and shows no toast.
                if (coordinates != null && coordinates.size() > 0){
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            mView.setCoordinates(coordinates);
                            // Ratio is the height over the width of the box between the two
                            // corners: corners (0,0) and (100,60) give 0.6. Subtraction is in ints
                            // and the division in float.
                            float ratio = (float) (mRightCorner.y - mLeftCorner.y) / (mRightCorner.x - mLeftCorner.x);
                            mView.setRatio(ratio);
                        }
                    });
                }
                // Clearing the flags means one parse per pair of results; a later single result
                // does not reparse until its partner arrives again.
                mCornerAssigned = false;
                mStreamAssigned = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }
        // The toast comes after the stream has been closed, for any IOException from reading,
        // parsing or closing.
        if (error) {
            showToast("解析数据出错");
        }
    }

    /**
     * 设置球场四角坐标
     * @param ground
     */
    private void setCornerValue(Ground ground) {
        // Axis1 becomes the left corner and Axis2 the right corner; setLocusCoordinate passes them
        // to the parser in that order.
        mLeftCorner = new Point(ground.getAxis1X(), ground.getAxis1Y());
        mRightCorner = new Point(ground.getAxis2X(), ground.getAxis2Y());

        mCornerAssigned = true;
        setLocusCoordinate();
    }

    /**
     * status 状态
     * @param status
     */
    @Override
    public void onStatusChange(int status) {
        ImageView playOrPauseIcon = (ImageView) playOrPause.findViewById(R.id.playOrPause_iv);

        if (status == 1){
            playOrPauseIcon.setImageResource(R.drawable.ic_pause);
        }else  if (status == 0){
            playOrPauseIcon.setImageResource(R.drawable.ic_play);
        }else if(status == 2){
            playOrPauseIcon.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void runtime(long currentTime, long totalTime) {


        // Bar scale is the fraction played: 30000 ms of 120000 ms gives 0.25.
        time.setText(DateUtil.getTimeByMillisecond(currentTime));
        Log.e("currentTime", "currentTime = " + currentTime);
        Log.e("totalTime", "totalTime = " + totalTime);
        //更新播放进度
        dragBar.setScale(currentTime  / (float)totalTime);
    }
}
