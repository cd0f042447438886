/*
 * Full-screen image viewer that pages through a list of screenshots. It takes the screenshot list,
 * a start index and a picture-orientation flag from the intent extras. It builds one ImageView per
 * screenshot up front, shows them in a ViewPager, and keeps a row of dot indicators in step
 * through onPageSelected. Tapping any image closes the screen. The steps in initViews must stay in
 * order, because the dots and the adapter both read the screenshots list and pictureType that it
 * has just loaded.
 */
package com.evnorix.box.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ScreenshotBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 查看全部图片
 *
 */
public class ImageDisPlayActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private LinearLayout pointsLayout;
    private ViewPager viewPager;
    private RelativeLayout pageContainer;
    //初始显示的图片位置
    private String type;
    //图片类型(横图或竖图)
    private String pictureType;

    int[] loadingImages = new int[]{R.mipmap.loading_horizontal_bg,
            R.mipmap.loading_vertical_bg,
            R.mipmap.loading_horizontal_bg,
            R.mipmap.loading_vertical_bg,
            R.mipmap.loading_vertical_bg,
            R.mipmap.loading_vertical_bg,
            R.mipmap.loading_vertical_bg,
            R.mipmap.loading_vertical_bg
    };
    /**
     * 图片列表
     */
    private ArrayList<ScreenshotBean> screenshots = new ArrayList<>();

    /**
     * 当前选中的指示点位置
     */
    int currentPosition = 0;
    /**
     * 每页显示的图片视图
     */
    List<View> pageViews = new ArrayList<>();

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_imagedisplay);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        viewPager.setCurrentItem(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the previously selected dot, then selects the dot for the new page. Positions are
        // taken modulo 8, so for up to eight images the dot index is the page index; for example,
        // page 3 selects dot 3.
        pointsLayout.getChildAt(currentPosition).setSelected(false);
        pointsLayout.getChildAt(position % 8).setSelected(true);
        currentPosition = position % 8;

    }

    @Override
    protected void initViews() {

        // type is the start page as a decimal string, parsed in the setCurrentItem call below;
        // typepic "2" picks the vertical placeholder.
        type = getIntent().getExtras().getString("type");
        pictureType = getIntent().getExtras().getString("typepic");
        screenshots = (ArrayList<ScreenshotBean>) getIntent().getSerializableExtra("list");
        viewPager = findView(R.id.vp_idpa_pager);
        pointsLayout = findView(R.id.ll_idpa_point);
        pageContainer = findView(R.id.rl_idpa_view);

        // The dots must exist before the pager is set up, because setCurrentItem may fire
        // onPageSelected, which indexes into them.
        initPointIndicators();
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(Integer.parseInt(type));

    }

    /**
     * 初始化，点数指示器
     */
    private void initPointIndicators() {
        // One dot per screenshot, 10×10 px with 10 px margins; the stars_select background changes
        // with the selected state, and the first dot starts selected.
        for (int i = 0; i < screenshots.size(); i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(10, 10, 10, 10);
            view.setBackgroundResource(R.drawable.stars_select);
            view.setLayoutParams(params);
            pointsLayout.addView(view);
        }
        Log.e("TAG", ":" + pointsLayout.getChildCount());
        pointsLayout.getChildAt(0).setSelected(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * 图片资源适配器
     */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * Every page view is created and its Glide load started here, using IMAGE_BASE_URL plus
         * the screenshot path; typepic "2" gets the vertical placeholder, anything else the
         * horizontal one.
         */
        public ImagePagerAdapter() {
            //初始化资源
            for (int i = 0; i < screenshots.size(); i++) {
                ImageView showImageView = new ImageView(getApplicationContext());
                showImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (pictureType.equals("2"))
                    Glide.with(JApplication.getInstance())
                            .load(ApiConfig.IMAGE_BASE_URL + screenshots.get(i).getPath())
                            .asBitmap()
                            .placeholder(R.mipmap.loading_vertical_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(showImageView);
                else
                    Glide.with(JApplication.getInstance())
                            .load(ApiConfig.IMAGE_BASE_URL + screenshots.get(i).getPath())
                            .asBitmap()
                            .placeholder(R.mipmap.loading_horizontal_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(showImageView);
                showImageView.setPadding(0, 0, 0, 0);
                pageViews.add(showImageView);
                showImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }


        /**
         * 判断页面视图是否对应该对象
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for the position, taken modulo 8, and returns that same view
            // as the page key.
            container.addView(pageViews.get(position % 8));
            return pageViews.get(position % 8);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container, so it stays in pageViews and can be
            // added again when the page returns.
            container.removeView(pageViews.get(position % 8));
        }

        @Override
        public int getCount() {
            // One page per screenshot.
            return screenshots.size();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
