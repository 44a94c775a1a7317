/*
 * First-run walkthrough built on SplashActivity. doCreate inflates one page per drawable into
 * mList, shows them in a ViewPager with a CircleIndicator, and switches between the Skip and Enter
 * buttons by page. Either button runs finishGuide, which saves the version through VersionHelper
 * and then carries on with the normal splash flow.
 */
package com.pelvovio.presentation.view.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.utils.VersionHelper;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends SplashActivity
    implements View.OnClickListener {

  private ArrayList<View> mList = new ArrayList<>();
  private ViewPager mViewPager;

  private void finishGuide() {
    // The version is saved before initSplash runs.
    new VersionHelper().saveVersion(this);
    initSplash();
  }

  private void initPages() {
    // Pages are shown in this order, and the count of entries sets the number of pages.
    int[] arr = new int[]{
        R.drawable.walkthrough_page1_6,
        R.drawable.walkthrough_page2_6,
        R.drawable.walkthrough_page3_6,
        R.drawable.walkthrough_page4_6
    };

    int start = 0;
    int end = arr.length;
    LayoutInflater inflater = LayoutInflater.from(this);
    ArrayList<View> list = mList;
    for (int index = start; index < end; index++) {
      View view = inflater.inflate(R.layout.item_guide, null);
      ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
      TextView textView = (TextView) view.findViewById(R.id.TextView);
      imageView.setImageResource(arr[index]);
      list.add(view);
    }
  }

  @Override
  protected void doCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_guide);

    mViewPager = (ViewPager) findViewById(R.id.ViewPager);
    final GuideAdapter adapter = new GuideAdapter();
    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.PageIndicator);
    initPages();
    mViewPager.setAdapter(adapter);
    indicator.setViewPager(mViewPager);
    // Registering the indicator's observer keeps its dots in step if the adapter's data changes.
    adapter.registerDataSetObserver(indicator.getDataSetObserver());

    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // With four pages, positions 0 to 2 show Skip and position 3 shows Enter. The first page
        // is not reported here when the adapter is set, so the layout's starting visibility
        // applies until the user swipes.
        boolean bMiddle = position < (adapter.getCount() - 1);
        findViewById(R.id.SkipBTN).setVisibility(bMiddle ? View.VISIBLE : View.GONE);
        findViewById(R.id.EnterBTN).setVisibility(bMiddle ? View.GONE : View.VISIBLE);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.SkipBTN:
      case R.id.EnterBTN:
        finishGuide();
        break;
    }
  }

  /**
   * The prebuilt views serve as their own page keys, which is why isViewFromObject compares
   * identity. destroyItem only detaches a view, and the view stays in mList for reuse.
   */
  private class GuideAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View v = mList.get(position);
      container.addView(v);
      return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }
}
