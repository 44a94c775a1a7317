/*
 * Plays back a locus on a LocusView, with a DragSeek timeline, a time label and buttons for
 * play/pause, speed and draw type. Playback progress arrives through runtime and moves the seek
 * bar, and dragging the bar's handles changes the view's start and end times. The compute button
 * reads two points from four text fields and loads coordinates from a file in the external cache
 * through LocusDataUtil. It then gives the view those coordinates and the slope between the two
 * points. Status changes from the view swap the play/pause icon.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Coordinate;
import com.pelvovio.presentation.utils.LocusDataUtil;
import com.pelvovio.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class TestLocusActivity extends Activity implements LocusView.RuntimeListener, DragSeek.OnDragListener, View.OnClickListener, LocusView.OnStatusChangeListener {
    LocusView mView;
    DragSeek dragBar;
    TextView time;
    View drawType, playOrPause, mMultiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        mView = (LocusView) findViewById(R.id.test);
        mView.setRuntimeListener(this);
        mView.setOnStatusChangeListener(this);

        dragBar = (DragSeek) findViewById(R.id.dragBar);
        dragBar.setOnDragListener(this);

        time = (TextView) findViewById(R.id.timer_tv);

        drawType = findViewById(R.id.drawType_fl);
        drawType.setOnClickListener(this);

        mMultiple = findViewById(R.id.multiple_fl);
        mMultiple.setOnClickListener(this);

        playOrPause = findViewById(R.id.playOrPause_fl);
        playOrPause.setOnClickListener(this);

        findViewById(R.id.compute).setOnClickListener(this);
    }

    @Override
    public void runtime(long currentTime, long totalTime) {
        time.setText(DateUtil.getTimeByMillisecond(currentTime));
        Log.e("currentTime", "currentTime = " + currentTime);
        Log.e("totalTime", "totalTime = " + totalTime);
        // The bar position is the played fraction, so 30000 of 120000 ms gives 0.25. A total of 0
        // makes the float division give NaN or infinity instead of throwing.
        dragBar.setScale((float) currentTime / (float) totalTime);
    }

    @Override
    public void onDragBar(float scale) {
        long totalTime = mView.getTotalTime();
        // Dragging the bar itself only updates the label to the time at that fraction. It does not
        // seek the view.
        time.setText(DateUtil.getTimeByMillisecond((long) (totalTime * scale)));
    }

    @Override
    public void onDragLeft(float scale, int deltaX) {
        long total = mView.getTotalTime();
        // The left handle sets the playback start, so scale 0.5 of a 60000 ms total gives 30000
        // ms. The cast drops any fraction of a millisecond.
        mView.setStartTime((long) (scale * total));
    }

    @Override
    public void onDragRight(float scale, int deltaX) {
        long total = mView.getTotalTime();
        // The right handle sets the playback end in the same way as the left handle sets the
        // start.
        mView.setEndTime((long) (scale * total));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.playOrPause_fl:
                playOrPause();
                break;

            case R.id.multiple_fl:
                changeMultiple();
                break;

            case R.id.drawType_fl:
                changeDrawType();
                break;

            case R.id.compute:
                EditText x1 = (EditText) findViewById(R.id.left_x);
                EditText y1 = (EditText) findViewById(R.id.left_y);
                EditText x2 = (EditText) findViewById(R.id.right_x);
                EditText y2 = (EditText) findViewById(R.id.right_y);

                Coordinate c1;
                Coordinate c2;
                try {
                    c1 = new Coordinate(Float.valueOf(x1.getText().toString()),
                            Float.valueOf(y1.getText().toString()), 0);

                    c2 = new Coordinate(Float.valueOf(x2.getText().toString()),
                            Float.valueOf(y2.getText().toString()), 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    break;
                }

                // The casts truncate toward zero, so 3.7 becomes 3 and -3.7 becomes -3.
                Point p1 = new Point((int) c1.x, (int) c1.y);

                Point p2 = new Point((int) c2.x, (int) c2.y);

                File file = new File(getExternalCacheDir() + "/1001.data");

                try {
                    // Only the parent folder is created here. If the file itself is missing,
                    // FileInputStream throws FileNotFoundException, which is an IOException caught
                    // below, and the view stays unchanged.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }

                    List<Coordinate> coordinates = LocusDataUtil.getCoordinatesByStream(p1, p2, new FileInputStream(file));
                    mView.setCoordinates(coordinates);

                    // Computes the slope between the two points in float arithmetic. (0,0) and
                    // (4,2) give 0.5, and equal x values give infinity or NaN rather than an
                    // exception.
                    float ratio = (c2.y - c1.y) / (c2.x - c1.x);
                    mView.setRatio(ratio);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void playOrPause() {
        // Playing pauses. Idle and paused both start, and any other value does nothing.
        int status = mView.getStatus();
        if (status == LocusView.STATUS_PLAYING) {
            mView.pause();
        } else if (status == LocusView.STATUS_IDLE) {
            mView.start();
        } else if (status == LocusView.STATUS_PAUSE) {
            mView.start();
        }
    }

    private void changeDrawType() {
        ImageView img = (ImageView) drawType.findViewById(R.id.drawType_iv);
        int type = mView.getDrawType();
        // Draw type toggles between circle and path and swaps the icon. Any other value is left as
        // it is.
        if (type == LocusView.DRAW_CIRCLE) {
            mView.setDrawType(LocusView.DRAW_PATH);
            // The icon shows the type the next tap switches to, so after moving to path the circle
            // icon appears.
            img.setImageResource(R.drawable.ic_circle);
        } else if (type == LocusView.DRAW_PATH) {
            mView.setDrawType(LocusView.DRAW_CIRCLE);
            img.setImageResource(R.drawable.ic_path);
        }
    }

    private void changeMultiple() {
        TextView multiple = (TextView) mMultiple.findViewById(R.id.multiple_tv);
        // multiplied holds the label value. It stays 1 for the X5 to X1 step, and for an unknown
        // value the label shows that raw value.
        int multiplied = 1;
        int cur = mView.getMultiple();
        // Speed cycles X1, X3, X5 and back to X1, so three taps from X1 return to it.
        if (cur == LocusView.MULTIPLE_X1) {
            mView.setMultiple(LocusView.MULTIPLE_X3);
            multiplied = 3;
        } else if (cur == LocusView.MULTIPLE_X3) {
            mView.setMultiple(LocusView.MULTIPLE_X5);
            multiplied = 5;
        } else if (cur == LocusView.MULTIPLE_X5) {
            mView.setMultiple(LocusView.MULTIPLE_X1);
        } else {
            multiplied = cur;
        }

        multiple.setText(multiplied + "X");
    }

    @Override
    public void onStatusChange(int status) {
        ImageView img = (ImageView) playOrPause.findViewById(R.id.playOrPause_iv);
        // The icon follows playOrPause: playing shows the pause icon, and idle and paused show the
        // play icon.
        if (status == LocusView.STATUS_PLAYING) {
            img.setImageResource(R.drawable.ic_pause);
        } else if (status == LocusView.STATUS_IDLE) {
            img.setImageResource(R.drawable.ic_play);
        } else if (status == LocusView.STATUS_PAUSE) {
            img.setImageResource(R.drawable.ic_play);
        }
    }
}
