package com.evnorix.box.config;

import android.os.Environment;

import com.evnorix.box.JApplication;

/**
 * Addresses of the backend and the folder downloads go to. The fields that are not final start
 * with these values and are replaced by api/InitParameter with what Default.Get_parameter
 * answers.
 */
public class ApiConfig {

    /**
     * Relative paths from the server start with "/" and are appended as they are, so
     * "/img/a.png" becomes "http://api.gamebox.example/img/a.png".
     */
    public static final String BASE_URL = "http://api.gamebox.example";

    //图片域名，同样直接拼接以"/"开头的路径
    public static String IMAGE_BASE_URL = BASE_URL;

    //游戏分享地址，后面拼接游戏id
    public static String shareGameUrl = "http://api.gamebox.example/share/game/";

    //玩手机分享地址
    public static String shareJWSUrl = "http://api.gamebox.example/share/app/";

    //QQ分享地址
    public static final String QQ_SHARE_URL = "http://api.gamebox.example/share/app/";

    //攻略详情地址，后面拼接文章id
    public static String ARTICLE_DETAILS_URL = "http://api.gamebox.example/article/detail?id=";

    //上传工单图片
    public static String UPLOAD_FILE_URL = "https://api.gamebox.example/Public/app/index.php?service=User.Upload_pic";

    //忘记密码
    public static String FORGET_PASSWORD_URL = "http://api.gamebox.example/forget_password";

    /**
     * The app's own folder on external storage, ending with "/" so a file name can be appended.
     * It is taken once, when this class is first used, which must be after JApplication.onCreate.
     */
    public static String DOWNLOAD_PATH = JApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
}
