/*
 * Shows a full-width chooser for picking a head photo from the camera or the album. The picked
 * image is cropped, and the cropped bitmap is saved as head.jpg. The saved path goes back to the
 * caller as result code 1001 under "filePath". Request code 1 is the camera reply, 2 the album
 * reply and 3 the crop reply, all handled in onActivityResult. Cancel, Back and a touch outside
 * the buttons also return 1001, but with a fixed message in "filePath" instead of a path.
 */
package com.evnorix.box.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.evnorix.box.R;
import com.evnorix.box.utils.ImageUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.PermissionHelper;
import com.evnorix.box.utils.StorageUtils;
import com.evnorix.box.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class TakePhotoActivity extends Activity implements View.OnClickListener {

    private Button takeButton;
    private Button photoButton;
    private Button cancelButton;

    /**
     * takePhoto sets photoUri before the camera starts, and the request-code-1 reply reads it to
     * start cropping. saveHeadPhoto sets photoFile.
     */
    public Uri photoUri = null;
    public File photoFile = null;

    private void findViews() {
        takeButton = (Button) findViewById(R.id.btn_take);
        photoButton = (Button) findViewById(R.id.btn_photo);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void prepareData() {
    }

    /**
     * Builds a time-stamped .jpg uri under /gamebox/pic/ on external storage. If storage isn't
     * mounted or the file can't be created, a toast is shown and photoUri keeps its earlier value.
     */
    private void takePhoto() { //拍照获取图片
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(this, "没有找到SD卡，请检查SD卡是否存在", Toast.LENGTH_SHORT).show();
        } else {
            try {
                DateFormat formatter = new DateFormat();
                String photoName = formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                photoUri = StorageUtils.createExternalFile("/gamebox/pic/", photoName);

            } catch (IOException e) {
                Toast.makeText(this, "创建文件失败。", Toast.LENGTH_SHORT).show();
            }

        }

    }

    private void bindListeners() {
        takeButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 保存用户头像
     */
    public File saveHeadPhoto(Bitmap bitmap) {

        // The external storage state is read again here; the head photo is saved only when it is
        // MEDIA_MOUNTED.
        String storageState = Environment.getExternalStorageState();

        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            String path = sdDir.getAbsolutePath() + "/gamebox/pic/";
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The name is always head.jpg, so each save overwrites the previous head photo.
            photoFile = new File(dirFile + "/head.jpg");
        } else {
            ToastUtils.showToastText("请检查SD卡是否可用");
            return null;
        }
        try {
            // JPEG quality is 100. An IOException is only printed, and photoFile is still
            // returned.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("TakePhotoActivity", requestCode + "==requestCode==" + requestCode + "==requestCode===" + (data == null ? null : data.getData()));
        // resultCode is not read. The branch depends only on requestCode and on whether photoUri
        // or data is non-null.
        switch (requestCode) {

            case 1:  //拍照完成回调
                if (photoUri != null)
                    ImageUtils.cropImage(this, photoUri, 480, 300);
                break;

            case 2:  //访问相册完成回调
                if (data != null)
                    ImageUtils.cropImage(this, data.getData(), 480, 300);
                break;

            case 3:
                LogUtils.log("TakePhotoActivity", "返回结果");
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The crop reply carries the cropped image as a Bitmap under the "data" extra.
                    Bitmap head = extras.getParcelable("data");
                    //保存图片到本地
                    File file = saveHeadPhoto(head);
                    // A null file means storage was unavailable. The activity then stays open and
                    // sets no result.
                    if (file == null) {
                        break;
                    }
                    Log.d("File", file.toString());
                    Intent intent = new Intent();

                    intent.putExtra("filePath", file.getPath());
                    // Returns the saved path under "filePath" with result code 1001 and closes.
                    setResult(1001, intent);
                    finish();
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take:
                // takePhoto runs before the permission request, so photoUri is already set when
                // the grant callback starts the camera.
                takePhoto();//先得到uri
                PermissionHelper permissionHelper = PermissionHelper.getInstance(this);
                permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        Toast.makeText(TakePhotoActivity.this, "获取权限成功", Toast.LENGTH_SHORT).show();
                        ImageUtils.takePicture(TakePhotoActivity.this, photoUri);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        Toast.makeText(TakePhotoActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            case R.id.btn_photo:
                // The album reply arrives as request code 2 and goes on to cropping.
                ImageUtils.openAlbum(TakePhotoActivity.this);
                break;
            case R.id.btn_cancel:
                //这里只是返回，什么都没有做
                Intent intent = new Intent();
                // A fixed message goes in "filePath" instead of a path, so callers can't treat
                // this value as a file.
                intent.putExtra("filePath", "返回或者触摸消失");
                setResult(1001, intent);
                TakePhotoActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window's width is stretched to the display width.
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);
        findViews();
        prepareData();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only sets the cancel result. Returning super lets the default Back handling close
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回或者触摸消失，这种情况下，什么都没有获取到
            Intent intent = new Intent();
            intent.putExtra("filePath", "返回或者触摸消失");
            setResult(1001, intent);
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper permissionHelper = PermissionHelper.getInstance(this);
        // Passes the grant results to the PermissionHelper instance, which runs the callback
        // registered in onClick.
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the buttons don't consume closes the activity with the same cancel result that
        // Back gives.
        this.overridePendingTransition(R.anim.dialog_exit, R.anim.dialog_enter);

        //返回或者触摸消失，这中情况下，什么都没有获取到
        Intent intent = new Intent();
        intent.putExtra("filePath", "返回或者触摸消失");
        setResult(1001, intent);
        finish();
        return true;
    }
}
