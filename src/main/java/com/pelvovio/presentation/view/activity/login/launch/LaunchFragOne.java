/*
 * Shows the launch screen layout with two text buttons that hand off to the shared
 * SocialNavigator: one opens login and the other opens registration, each passing the host
 * activity and true. It supplies no view model. A nested Animation subclass shifts its target
 * sideways along a sine wave.
 */
package com.pelvovio.presentation.view.activity.login.launch;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.pelvovio.R;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;

public class LaunchFragOne extends BaseFragment {

    private TextView mLogin;
    private TextView mRegister;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_launch_one;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initView() {
        mLogin = (TextView)findViewById(R.id.launch_login);
        mRegister = (TextView)findViewById(R.id.launch_register);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialNavigator.getInstance().goLogin(getActivity(),true);
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialNavigator.getInstance().goRegister(getActivity(),true);
            }
        });
    }

    public class CustomAnim extends Animation{
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            // interpolatedTime runs from 0 to 1, so the sine argument spans 0 to 10 radians and
            // the offset swings between -50 and 50; at 0.157 the argument is about 1.57, which
            // gives about 50. The value is used as the x translation with y fixed at 0.
            float y = (float) (Math.sin(interpolatedTime * 10) * 50);
            matrix.setTranslate(y,0);
            // The matrix is set before the base call, which receives the same Transformation.
            super.applyTransformation(interpolatedTime, t);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }
}
