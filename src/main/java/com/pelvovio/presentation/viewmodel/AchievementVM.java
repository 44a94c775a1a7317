/*
 * Fetches a user's achievements over HTTP and hands them to an AchievemnetObeserver as a list. The
 * lifecycle hooks do nothing, so getInfo is the only entry point.
 */
package com.pelvovio.presentation.viewmodel;

import android.util.Log;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.others.Achievement;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * -- 获取我的成就
 */

public class AchievementVM  implements IViewModel{
    /**
     * Set only in the constructor and used by both request callbacks.
     */
    private AchievemnetObeserver mObeserver;
    public AchievementVM(AchievemnetObeserver obeserver){
        mObeserver = obeserver;
    }
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    /**
     * 获取成就信息
     * @param userId
     */
    public void getInfo(String userId){
        PBHttpGate.getInstance().getAchievement(userId, new ICallback<Achievement[]>() {
            @Override
            public void onSuccess(Achievement[] data) {
                // A null array never reaches the observer. Only a toast is shown, so no success or
                // failure callback fires for that request.
                if (data != null){
                    List<Achievement> resule = new ArrayList<>();
                    for (Achievement achievement :data){
                        // Each achievement goes through getUnitAndIcon before it is added, and the
                        // list keeps the array's order.
                        achievement.getUnitAndIcon();
                        resule.add(achievement);
                    }
                    Log.d("获取成就", "onPublishSuccess: "+resule.toString());
                    mObeserver.onExecuteSuccess(AchievemnetObeserver.TASK_GET_ACHIEVEMNET,resule);
                }else {
                    ToastUtils.showToast(RuntimeContext.getAppContext().getResources().getString(R.string.not_achievement_info));
                }
            }

            @Override
            public void onFail(Throwable e) {
                mObeserver.onExecuteFail(AchievemnetObeserver.TASK_GET_ACHIEVEMNET,e);
            }
        });
    }
    /**
     * Observer contract for getInfo. The success data is a List of Achievement.
     */
    public interface AchievemnetObeserver extends ITaskObserver{
        /**
         * 获取我的成就
         */
        int  TASK_GET_ACHIEVEMNET = 501;
    }
}
