/*
 * Lets the signed-in user edit their profile: nickname, signature, phone, birthday and avatar.
 * initData fills the form from intent extras, falling back to the saved user_pic preference for
 * the avatar. A camera or gallery pick passes through onActivityResult into a square UCrop crop
 * written to iconPath, and the cropped image replaces the avatar preview. Saving first rejects
 * emoji, then uploads the cropped file if it exists and passes the returned file id to
 * postPersonData, or otherwise posts the form directly. The screen closes only when the profile
 * post succeeds, and onDestroy deletes the cropped file.
 */
package com.evnorix.box.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.StorageUtils;
import com.evnorix.box.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 编辑资料
 */
public class EditDataActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView releaseView;
    private ImageView avatarView;
    private RelativeLayout photoLayout;
    private RelativeLayout birthdayLayout;
    private EditText nicknameEdit;
    private EditText signatureEdit;
    private EditText phoneEdit;
    private TextView birthdayView;

    private Dialog photoDialog;
    /**
     * Initial date for the birthday picker, set to today in initData; the date listener never
     * updates them, so the picker always opens on today rather than on the chosen birthday.
     */
    int birthdayYear, birthdayMonth, birthdayDay;
    Calendar calendar;

    /**
     * Shared across save attempts, so keys put by an earlier call, such as cover, remain in the
     * map for later posts.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Each code serves twice: as the activity request code for the camera or gallery result, and
     * as the permission request code checked in onRequestPermissionsResult.
     */
    private final int requestCamera = 100;
    private final int requestAlbum = 200;
    /**
     * Destination of the cropped avatar; whether this file exists at save time decides whether an
     * upload happens.
     */
    private String iconPath = "";//头像本地路径

    private ProgressDialog progressDialog = null;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_editdata);
    }

    @Override
    protected void initViews() {
        backLayout = findView(R.id.rl_toolbar_back);
        titleView = findView(R.id.tv_toolbar_name);
        releaseView = findView(R.id.tv_toolbar_release);
        releaseView.setVisibility(View.VISIBLE);
        photoLayout = findView(R.id.rl_eda_photo);
        birthdayLayout = findView(R.id.rl_eda_birthday);
        birthdayView = findView(R.id.tv_eda_birthday);
        nicknameEdit = findView(R.id.et_eda_nike);
        signatureEdit = findView(R.id.et_eda_sign);
        phoneEdit = findView(R.id.et_eda_phonecode);
        avatarView = findView(R.id.ri_meba_photo);
        releaseView.setText("保存");
        titleView.setText("编辑资料");
    }

    @Override
    protected void initData() {
        // A fixed name in the external cache, so each new crop overwrites the previous one.
        iconPath = getExternalCacheDir() + File.separator + "iconPic.png";
        String iconUrl = getIntent().getStringExtra("iconUrl");
        String share_pic = (String) SharedPrefsUtils.getPreference(this, "login_data", "user_pic", "");
        // An intent extra wins over the stored preference, which uploadAvatar rewrites after a
        // successful upload.
        iconUrl = iconUrl == null ? share_pic : iconUrl;
        // Stored paths may be relative: "/img/a.png" contains no "http" and becomes
        // ApiConfig.BASE_URL + "/img/a.png", while a full URL passes through unchanged.
        if (!iconUrl.contains("http"))
            iconUrl = ApiConfig.BASE_URL + iconUrl;

        String personBirthday = getIntent().getStringExtra("personBirthday");
        String phone = getIntent().getStringExtra("phone");
        String userName = getIntent().getStringExtra("username");
        String signature = getIntent().getStringExtra("signature");

        LogUtils.debug(EditDataActivity.class.getSimpleName(), "iconUrl=" + iconUrl + "==personBirthday=" + personBirthday + "==phone=" + phone
                + "==userName=" + userName + "==signature=" + signature);

        Glide.with(JApplication.getInstance()).load(iconUrl + "")
                .asBitmap().error(R.mipmap.loading_bg).placeholder(R.mipmap.loading_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);

        // Missing extras become empty text, so the fields never show "null".
        nicknameEdit.setText(userName == null ? "" : userName);
        signatureEdit.setText(signature == null ? "" : signature);
        birthdayView.setText(personBirthday == null ? "" : personBirthday);
        phoneEdit.setText(phone == null ? "" : phone);


        calendar = Calendar.getInstance();
        birthdayYear = calendar.get(Calendar.YEAR);
        birthdayMonth = calendar.get(Calendar.MONTH);
        birthdayDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void initListeners() {
        photoLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        releaseView.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(EditDataActivity.class.getSimpleName(), "onActivityResult====resultCode==" + requestCode + "==data=" + data);
        // Whether to continue depends only on data being present; resultCode is not read.
        Uri iconUri = null;
        switch (requestCode) {
            case requestCamera:
            case requestAlbum:
                if (data != null) {
                    // A gallery pick returns a content Uri in getData. A camera capture started
                    // without an output target returns a thumbnail bitmap in the "data" extra,
                    // which extractBitmapUri writes to a cache file to obtain a Uri.
                    if (data.getData() != null) {
                        iconUri = data.getData();
                        LogUtils.debug(EditDataActivity.class.getSimpleName(), "getData()==" + data.getData() + "==uri==" + iconUri);
                    } else if (data.getParcelableExtra("data") != null) {
                        iconUri = extractBitmapUri(data);
                        LogUtils.debug(EditDataActivity.class.getSimpleName(), "getParcelableExtra()==" + data.getParcelableExtra("data") + "==uri==" + iconUri);
                    }
                    // Circular dimmed overlay over a 1:1 frame, with no bottom controls, grid or
                    // frame. Output is capped at 2000x2000 and saved as PNG at quality 100; the
                    // gesture values are passed to UCrop as given.
                    UCrop.Options op = new UCrop.Options();
                    op.setCircleDimmedLayer(true);
                    op.setHideBottomControls(true);
                    op.setShowCropFrame(false);
                    op.setFreeStyleCropEnabled(false);
                    op.setShowCropGrid(false);
                    op.setCompressionQuality(100);
                    op.withMaxResultSize(2000, 2000);
                    op.withAspectRatio(1, 1);
                    op.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    op.setAllowedGestures(1, 2, 90);
                    op.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    op.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    // The crop writes into iconPath and reports back to this same method under
                    // REQUEST_CROP.
                    UCrop.of(iconUri, Uri.fromFile(new File(iconPath)))
                            .withOptions(op)
                            .start(EditDataActivity.this, UCrop.REQUEST_CROP);
                    LogUtils.debug(EditDataActivity.class.getSimpleName(), "onActivityResult==Uri==" + iconUri + "   ==iconPicPath==" + iconPath + "==op.getOptionBundle()==" + op.getOptionBundle());
                }
                break;
            case UCrop.REQUEST_CROP:
                if (data != null) {
                    // The cropped file is decoded only for the preview; if decoding throws, the
                    // exception is swallowed and the old avatar stays shown, while the file at
                    // iconPath is still uploaded on save if it exists.
                    Uri uri = UCrop.getOutput(data);
                    LogUtils.debug(EditDataActivity.class.getSimpleName(), "onActivityResult==UCrop.getOutput(data)==" + uri);
                    try {
                        Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        avatarView.setImageBitmap(b);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_eda_photo:
                //照片
                photoDialog = new Dialog(this, R.style.custom_dialog_style);
                photoDialog.setContentView(R.layout.activity_take_photo);
                Button btn_take = (Button) photoDialog.findViewById(R.id.btn_take);
                Button btn_photo = (Button) photoDialog.findViewById(R.id.btn_photo);
                Button btn_cancel = (Button) photoDialog.findViewById(R.id.btn_cancel);
                btn_take.setOnClickListener(this);
                btn_photo.setOnClickListener(this);
                btn_cancel.setOnClickListener(this);
                photoDialog.show();
                break;
            case R.id.rl_eda_birthday:
                //生日
                new DatePickerDialog(this, R.style.birthday_dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker v, int year, int month, int dayOfMonth) {
                        try {
                            // DatePicker months are zero-based, so month 2 becomes 3; with year
                            // 1995 and day 7 the text is "1995-03-07", with month and day padded
                            // to two digits.
                            month = month + 1;
                            String birthday = year + "-" + (month > 9 ? ("" + month) : ("0" + month)) + "-" + (dayOfMonth > 9 ? ("" + dayOfMonth) : ("0" + dayOfMonth));
                            birthdayView.setText(birthday);
                        } catch (Exception e) {
                        }
                    }
                }, birthdayYear, birthdayMonth, birthdayDay).show();
                break;
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_release:
                //保存
                String nickName = nicknameEdit.getText().toString();
                String signature = signatureEdit.getText().toString();

                // The nickname is checked first, so only one warning shows even when both fields
                // contain emoji, and nothing is sent.
                if (EmojiUtils.containsEmoji(nickName)) {
                    ToastUtils.showToastText("名字不能包含表情哦");
                    return;
                } else if (EmojiUtils.containsEmoji(signature)) {
                    ToastUtils.showToastText("签名不能包含表情哦");
                    return;
                }

                // A cancelable dialog kept in a field so any network callback can dismiss it.
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                File avatarFile = new File(iconPath);
                // A file at iconPath is taken to mean a new avatar was cropped; otherwise only the
                // form fields are posted.
                if (avatarFile.exists())
                  uploadAvatar(avatarFile);
                else {
                    postPersonData(null);
                }
                break;
            case R.id.btn_take:
                //拍照
                photoDialog.dismiss();

                // On Android 6.0 and later a missing permission is requested and the click stops
                // here; onRequestPermissionsResult starts the capture if the user grants it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCamera);
                        return;
                    }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, requestCamera);
                break;
            case R.id.btn_photo:
                //从相册选取
                photoDialog.dismiss();

                // Gallery access is gated on the external-storage write permission, requested
                // under requestAlbum so the result handler knows which pick to resume.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestAlbum);
                        return;
                    }
                Intent intentPhoto = new Intent();
                intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
                intentPhoto.setType("image/*");
                startActivityForResult(intentPhoto, requestAlbum);
                break;
            case R.id.btn_cancel:
                //取消
                photoDialog.dismiss();
                break;
        }

    }

    /**
     * Turns the camera thumbnail into a file Uri that UCrop can read, by saving it as PNG to
     * iconTempPic.png in the external cache. Returns null when there are no extras or no bitmap,
     * or when writing throws.
     */
    private Uri extractBitmapUri(Intent data) {
        if (data.getExtras() != null) {
            try {
                Bitmap bit = (Bitmap) data.getExtras().getParcelable("data");
                if (bit != null) {
                    // Scaling to the bitmap's own width and height yields a bitmap of identical
                    // size.
                    Bitmap b = Bitmap.createScaledBitmap(bit, bit.getWidth(), bit.getHeight(), false);
                    String iconTempPicPath = getExternalCacheDir() + File.separator + "iconTempPic.png";
                    File file = new File(iconTempPicPath);
                    // Removes the previous thumbnail before the new bytes are saved to the same
                    // path.
                    if (file.exists())
                        file.delete();
                    byte[] bytes = StorageUtils.bitmapToPngBytes(b);
                    StorageUtils.saveBytesToFile(bytes, iconTempPicPath);
                    LogUtils.debug(EditDataActivity.class.getSimpleName(), "iconTempPicPath==" + file.getAbsolutePath());
                    return Uri.fromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deleting the crop here keeps a later visit from uploading an avatar chosen in an earlier
        // one.
        File iconPic = new File(iconPath);
        if (iconPic.exists())
            iconPic.delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code from onClick to resume the pick that was waiting; a denial, or
        // any other code, shows a failure toast.
        if (requestCode == requestCamera && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, requestCamera);
        } else if (requestCode == requestAlbum && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intentPhoto = new Intent();
            intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
            intentPhoto.setType("image/*");
            startActivityForResult(intentPhoto, requestAlbum);
        } else
            ToastUtils.showToastText("授权失败！");
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(File file) {
        // The stored user id and token are sent alongside the file in one multipart post.
        HashMap<String, String> map = new HashMap<>();
        String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
        String userToken = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
        map.put("id", userId);
        map.put("token", userToken);
        OkHttpUtils.post().addFile("file", file.getName(), file)
                .params(map).url(ApiConfig.UPLOAD_FILE_URL)
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug(EditDataActivity.class.getSimpleName(), "onResponse==" + response);
                BaseEntity baseEntity = new BaseEntity(response);
                // A ret other than success shows R.string.down_error_message and stops without
                // posting the form.
                if (baseEntity == null || baseEntity.getRet() != BaseEntity.RET_SUCCESS) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    ToastUtils.showToastResource(R.string.down_error_message);
                    LogUtils.debug(EditDataActivity.class.getSimpleName(), "getMsg==" + baseEntity.getMsg());
                } else {
                    if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                        // On success, the response's file object supplies the id sent as cover and
                        // the path saved as user_pic, which initData uses as its fallback.
                        JSONObject jsonObject = baseEntity.getInfoObj().optJSONObject("file");
                        String cover_id = jsonObject.optString("id");
                        String share_pic = jsonObject.optString("path");
                        SharedPrefsUtils.putPreference(EditDataActivity.this, "login_data", "user_pic", share_pic);
                        postPersonData(cover_id + "");
                        LogUtils.debug(EditDataActivity.class.getSimpleName(), "上传图片完成==" + cover_id);
                    } else {
                        // When the upload is answered but its code is not success, the form is
                        // still posted, without a cover.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        postPersonData(null);
                        LogUtils.debug(EditDataActivity.class.getSimpleName(), "getSubMsg==" + baseEntity.getSubMsg() + "==coverID==" + baseEntity.getInfoObj());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure shows the exception message and ends the save; the form is not
                // posted.
                ToastUtils.showToastText("错误" + e.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
                LogUtils.debug(EditDataActivity.class.getSimpleName(), "onError==" + e.getMessage());
            }
        });
    }

    /**
     * 提交编辑后的资料
     */
    private void postPersonData(String cover_id) {
        // Credentials are read again from preferences on every call.
        params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        // The cover key is added only when an upload produced an id, so a form-only save leaves
        // any earlier cover in params untouched.
        if (cover_id != null)
            params.put("cover", cover_id == null ? "" : cover_id);
        // Every field is sent even when empty; the birthday goes out exactly as displayed, either
        // the yyyy-MM-dd text written by the date listener or the value passed in.
        params.put("username", "" + nicknameEdit.getText().toString());
        params.put("signature", "" + signatureEdit.getText().toString());
        params.put("mobile", "" + phoneEdit.getText().toString());
        params.put("birthday", "" + birthdayView.getText().toString());
        LogUtils.debug(EditDataActivity.class.getSimpleName(), "postPersonData==map=" + params);

        PostFormBuilder requestBuilder = OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=User.Edit_info");
        requestBuilder.params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The progress dialog is closed on any response, before the result is
                        // examined.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        LogUtils.debug(EditDataActivity.class.getSimpleName(), "onResponse=postPersonData=" + response);
                        BaseEntity baseEntity = new BaseEntity(response);
                        if (baseEntity == null || baseEntity.getRet() != BaseEntity.RET_SUCCESS) {
                            ToastUtils.showToastResource(R.string.down_error_message);
                            LogUtils.debug(EditDataActivity.class.getSimpleName(), "getMsg==" + baseEntity.getMsg());
                        } else {
                            // Only a success code closes the screen; otherwise the server's sub
                            // message is shown and the user stays on the form to retry.
                            if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                                LogUtils.debug(EditDataActivity.class.getSimpleName(), "保存成功==");
                                finish();
                            } else {
                                ToastUtils.showToastText(baseEntity.getSubMsg());
                                LogUtils.debug(EditDataActivity.class.getSimpleName(), "getSubMsg==" + baseEntity.getSubMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToastText(e.getMessage());
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        LogUtils.debug(EditDataActivity.class.getSimpleName(), "onError==" + e.getMessage());
                    }

                });
    }
}
