/*
 * Shows a full-screen splash image decoded from a resource, then after 1.5 seconds opens
 * MainActivity and finishes. It forwards the whichActivity extra and, for the article or game
 * detail screens, their id. The bitmap is kept in a field so onDestroy can recycle it.
 */
package com.evnorix.box.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evnorix.box.R;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends BaseActivity {

    private Bitmap splashBitmap;
    private ImageView loadingImage;

    /**
     * Decodes a resource stream into a Bitmap. A sample size of 0 or less passes null options, so
     * the defaults apply. For example, 2 halves each dimension and 1 keeps full size.
     */
    public static Bitmap decodeRawBitmap(Context context, int id, int inSampleSize) {
        InputStream is = context.getResources().openRawResource(id);
        BitmapFactory.Options options = null;
        if (inSampleSize > 0) {
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        // The stream is closed after decoding whatever the result. A close failure is only
        // printed.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void setLayout() {
        // The fullscreen flag is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initViews() {
        loadingImage= (ImageView) findViewById(R.id.il_loading_pic);
        splashBitmap = decodeRawBitmap(this, R.mipmap.splash_bg, 1);
        loadingImage.setImageBitmap(splashBitmap);
        //1.5秒后关闭当前页面并打开主页面
        Handler handler = new Handler();
        // The Handler is created on the UI thread, so the delayed task runs on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Adding "" turns a null extra into the text "null", so equals can't throw. In
                // that case MainActivity receives "null" as whichActivity.
                String activityName = "" + getIntent().getStringExtra("whichActivity");
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("whichActivity", "" + activityName);
                // Only the article and game detail targets carry an id extra forward; any other
                // value forwards just whichActivity.
                if (activityName.equals(ArticleDetailsActivity.class.getName())) {
                    intent.putExtra("articleId", getIntent().getStringExtra("articleId"));
                } else if (activityName.equals(ApkDetailAcitivty.class.getName())) {
                    intent.putExtra("game_id", getIntent().getStringExtra("game_id"));
                }
                SplashActivity.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from MainActivity
                // doesn't return here.
                SplashActivity.this.finish();
            }
        },1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁后才回收，关闭的动画里图片还要绘制
        if (splashBitmap != null) {
            splashBitmap.recycle();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {

    }
}
