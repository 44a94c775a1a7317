/*
 * Static view helpers for player screens. Three of them build a styled TextView and append it to
 * the given container: a plain hint, a position label whose background comes from setViewColor,
 * and an orange shirt-number badge. The parent ViewGroup is used only for its Context and
 * resources. setRankingColor instead styles an existing TextView by rank.
 */
package com.pelvovio.presentation.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;

public class SetPlayerLabelUtil {
  public static final String SPLITE=",";

  public static void setAddTeamHint(ViewGroup parent, String text, LinearLayout container) {
    Context context = parent.getContext();
    TextView label = new TextView(context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    label.setLayoutParams(layoutParams);
    // The single-argument setTextSize uses scaled pixels, so 14 here and 10 below are sp values.
    label.setTextSize(14);
    label.setText(text);
    container.addView(label);
  }

  public static void setLabel(ViewGroup parent, String text, LinearLayout container) {
    Context context = parent.getContext();

    TextView label = new TextView(context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    label.setLayoutParams(layoutParams);
    // Margins are set after setLayoutParams but still take effect, because the label holds this
    // same params object.
    layoutParams.setMargins(10,0,0,0);

    // Padding values are raw pixels, not dp.
    label.setPadding(10,2,10,2);
    label.setTextSize(10);
    label.setTextColor(Color.WHITE);
    label.setGravity(Gravity.CENTER);
    label.setText(text);


    setViewColor(label, text, parent.getContext());
    container.addView(label);
  }

  /**
   * Ranks 1, 2 and 3 get their own circle drawables with white text. Any other number, such as 0,
   * 4 or a negative, gets the NoColor background and black text. The number is then shown as plain
   * text, so 12 shows as "12".
   */
  public static void setRankingColor(Context context, TextView textView, int number) {
    switch (number) {
      case 1:
        textView.setBackgroundResource(R.drawable.bg_circle_ranking_first);
        textView.setTextColor(context.getResources().getColor(R.color.text_white_fg));
        break;
      case 2:
        textView.setBackgroundResource(R.drawable.bg_circle_ranking_second);
        textView.setTextColor(context.getResources().getColor(R.color.text_white_fg));
        break;
      case 3:
        textView.setBackgroundResource(R.drawable.bg_circle_ranking_third);
        textView.setTextColor(context.getResources().getColor(R.color.text_white_fg));
        break;
      default:
        textView.setBackgroundResource(R.color.NoColor);
        textView.setTextColor(context.getResources().getColor(R.color.text_black_fg));
        break;
    }
    textView.setText(""+number);
  }

  /**
   * Unlike setLabel, this sets no layout params or margin, so the container's defaults apply on
   * addView.
   */
  public static void setShirtNumber(ViewGroup parent, String text, LinearLayout container) {
    Context context = parent.getContext();

    TextView label = new TextView(context);
    label.setPadding(10,2,10,2);
    label.setTextSize(10);
    label.setTextColor(parent.getResources().getColor(R.color.main_orange_bg));
    label.setText(text);
    label.setBackgroundResource(R.drawable.bg_member_shirt_num);
    container.addView(label);
  }

  /**
   * Matching is exact equality against four localized strings. Any other text, including null,
   * falls through to a solid red background.
   */
  public static void setViewColor(View view, String text, Context context){
    if(context.getString(R.string.forward).equals(text)){
      view.setBackgroundResource(R.drawable.location_forward_label);
    }else if(context.getString(R.string.goalkeeper).equals(text)){
      view.setBackgroundResource(R.drawable.loaction_goalkeeper_label);
    }else if(context.getString(R.string.defenders).equals(text)){
      view.setBackgroundResource(R.drawable.loaction_defenders_label);
    }else if(context.getString(R.string.midfield).equals(text)){
      view.setBackgroundResource(R.drawable.loaction_middle_label);
    }else{
      view.setBackgroundColor(Color.RED);
    }
  }

}
