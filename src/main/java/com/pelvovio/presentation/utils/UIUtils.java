/*
 * Steps a TextView's whole-number score up to at most 20 or down to at least 0. Text that is not a
 * number makes Integer.valueOf throw NumberFormatException.
 */
package com.pelvovio.presentation.utils;

import android.widget.TextView;

public class UIUtils {

  public static void addScore(TextView textView) {
    int number = Integer.valueOf(textView.getText().toString());
    if (number < 20) {
      textView.setText(String.valueOf(number + 1));
    }
  }

  public static void minusScore(TextView textView) {
    int number = Integer.valueOf(textView.getText().toString());
    if (number > 0) {
      textView.setText(String.valueOf(number - 1));
    }
  }


}
