/*
 * Declares a single-method callback that receives the View whose click is being animated.
 */
package com.pelvovio.presentation.utils;

import android.view.View;

public class AnimateHelper {

    public interface ClickAnimation {

        public void onClick(View view);
    }
}
