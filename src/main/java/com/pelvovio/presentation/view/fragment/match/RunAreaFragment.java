/*
 * Shows a match record's activity area chart. The record comes from the "data" argument. After the
 * chart view's first layout pass, the view model is asked for the chart image sized to the screen.
 * The result arrives in onExecuteSuccess either as a bitmap, which also resizes the view to match,
 * or as a URL loaded through GlideUtil.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.presentation.viewmodel.match.RunAreaModel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.glide.GlideUtil;

public class RunAreaFragment extends BaseMatchFragment implements RunAreaModel.IObserver,
        ViewTreeObserver.OnGlobalLayoutListener {

    private RunAreaModel mModel;

    private IMatchRecord mRecord;

    private ImageView mRangeChart;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_run_area;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * Registering the layout listener here makes the image request wait until the chart view has
     * been laid out once. The ground background is set to half opacity when present.
     */
    @Override
    protected void initView() {
        mRecord = (IMatchRecord) getArguments().get("data");
        mRangeChart = (ImageView) findViewById(R.id.rangeChart_iv);
        mRangeChart.getViewTreeObserver().addOnGlobalLayoutListener(this);
        View groundBackground = findViewById(R.id.GroundBG);
        if (groundBackground != null) {
            groundBackground.setAlpha(0.5f);
        }
    }

    @Override
    protected void initViewModel() {
        mModel = new RunAreaModel(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Any failed task prints the stack trace when there is one and shows a toast.
     */
    @Override
    public void onExecuteFail(int tag, Throwable error) {
        if (error != null) {
            error.printStackTrace();
        }
        showToast("获取活动区域数据失败");
    }

    /**
     * Both result kinds are applied on the UI thread.
     */
    @Override
    public void onExecuteSuccess(int tag, Object... arguments) {
        switch (tag) {
            case TASK_GET_RAW_IMAGE:
                final Bitmap adjustedMap = (Bitmap) arguments[0];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Layout params, max width and max height are all set to the bitmap's
                        // size, so the view takes the image's pixel dimensions.
                        ViewGroup.LayoutParams para = mRangeChart.getLayoutParams();
                        para.width = adjustedMap.getWidth();
                        para.height = adjustedMap.getHeight();
                        Log.i("RunArea", "adjust size:(" + adjustedMap.getWidth() + "," + adjustedMap.getHeight() + ")");
                        mRangeChart.setMaxWidth(adjustedMap.getWidth());
                        mRangeChart.setMaxHeight(adjustedMap.getHeight());
                        mRangeChart.setImageBitmap(adjustedMap);
                    }
                });


                break;
            case TASK_GET_IMAGE:
                final String url = (String) arguments[0];
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        GlideUtil.displayImage(url, mRangeChart);
                    }
                });

                break;
        }
    }

    @Override
    public void onStartExecuting(int tag) {

    }

    /**
     * Runs once and then unregisters itself, so only one image request is made. With no range
     * chart URL, no request is sent. The screen's full pixel width and height are passed as the
     * target size.
     */
    @Override
    public void onGlobalLayout() {
        if (!TextUtils.isEmpty(mRecord.getRangeChartUrl())) {
            DisplayMetrics metrics = EnvUtils.getScreenInfo(RuntimeContext.getAppContext());
            mModel.getRawAreaImage(mRecord.getRangeChartUrl(), metrics.widthPixels + 0, metrics.heightPixels + 0);
        }
        mRangeChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
