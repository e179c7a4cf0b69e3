/*
 * Installs, updates, removes and launches game APKs inside a plugin host reached through
 * PluginManager, reporting each outcome as a small int code. installApk, updataInstallApk and
 * uninstallApk return -1 when the plugin service is not connected, -3 on a RemoteException or
 * failed result, and 0 on success. installApk also returns 1 when the package is already present,
 * and both install methods return -2 for result -100001; InstallApkTask turns these codes into
 * toasts. openApk checks the plugin host for the package, then installs from a local file, defers
 * to GameCenterHelper for a download or forced update, or fetches a token and starts the game's
 * launch activity.
 */
package com.ixvavel.sixninexiu.gamebuttjoint;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.RemoteException;

import com.morgoo.droidplugin.pm.PluginManager;
import com.morgoo.helper.Log;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.common.stats.StatsReporter;
import com.ixvavel.sixninexiu.common.util.FileUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.GameFileUtil;
import com.ixvavel.sixninexiu.game.UpdateService;
import com.ixvavel.sixninexiu.game.Version;

import java.io.File;

public class ApkOperator {

    public static final int TYPE_STORE = 0;
    public static final int TYPE_START = 1;

    /**
     * openApk starts the game's launch intent through this context, not through its own context
     * argument.
     */
    private Context mContext;

    public ApkOperator(Context context) {
        mContext = context;
    }

    /**
     * Installs with flag 0 only when the package is absent; because of the lookup first, a call
     * for an installed package returns 1 without touching the file.
     */
    public int installApk(String packageName, String apkFilePath) {
        if (!PluginManager.getInstance().isConnected()) {
            return -1;
        }
        // 已经安装直接返回
        if (isApkInstall(packageName) != null) {
            return 1;
        }
        int res = 1;
        try {
            res = PluginManager.getInstance().installPackage(apkFilePath, 0);
            // -100001 视为权限不足，其余负值为安装失败
            if (res == -100001) {
                return -2;
            } else if (res < 0) {
                return -3;
            } else {
                return 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * Uses the same result mapping as installApk but passes flag 2 to installPackage and skips the
     * installed check, so it runs over an existing install.
     */
    public int updataInstallApk(String packageName, String apkFilePath) {
        if (!PluginManager.getInstance().isConnected()) {
            return -1;
        }
        int res = 1;
        try {
            res = PluginManager.getInstance().installPackage(apkFilePath, 2);
            // -100001 视为权限不足，其余负值为更新失败
            if (res == -100001) {
                return -2;
            } else if (res < 0) {
                return -3;
            } else {
                return 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * Returns 0 whenever deletePackage does not throw.
     */
    public int uninstallApk(String packageName) {
        if (!PluginManager.getInstance().isConnected()) {
            return -1;
        }
        try {
            PluginManager.getInstance().deletePackage(packageName, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    /**
     * Returns the plugin host's PackageInfo or null; a RemoteException is logged and also yields
     * null, so callers treat a failed lookup as not installed.
     */
    private PackageInfo isApkInstall(String packageName) {
        PackageInfo appInfo = null;
        try {
            appInfo = PluginManager.getInstance().getPackageInfo(packageName, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * A null version only shows an offline toast and does nothing else.
     */
    public void openApk(final Context context, final Version version, final String rid) {
        if (version == null) {
            ToastUtil.show(NineShowApplication.applicationContext, "很抱歉，游戏已下线；如有问题，请联系客服");
            return;
        }
        PackageInfo info = isApkInstall(version.getPackage_name());
        if (info == null) {
            // 未安装成功
            com.morgoo.helper.Log.i("ApkOperator", "未安装成功");
            // While UpdateService reports a download in progress, no install or download is
            // started and only a wait toast is shown.
            if (UpdateService.isDownloading == false) {
                // If the APK for this download URL is already on disk, InstallApkTask installs it
                // in the background with the application-wide ApkOperator; otherwise
                // GameCenterHelper shows the install dialog in mode 1.
                String apkFilePath = GameFileUtil.getApkLocalPath(version.getApp_download_url());
                File file = new File(apkFilePath);
                if (file != null && file.exists()) {
                    ToastUtil.show(NineShowApplication.applicationContext, "正在安装，请稍后再试...");
                    // 如果安装包存在，就直接安装
                    new InstallApkTask(NineShowApplication.getApkOperator(), version.getPackage_name(), apkFilePath).execute();
                } else {
                    GameCenterHelper.installApk(context, version, context.getString(R.string.dialog_title_install, version.getGame_name()), false, 1);
                }

            } else {
                com.morgoo.helper.Log.i("ApkOperator", "正在下载，请稍后再试...");
                ToastUtil.show(NineShowApplication.applicationContext, "正在下载，请稍后再试...");
            }
        } else {
            // 是否强制更新
            if (version.getIs_force_update() == 1 && version.getVersion_code() > info.versionCode) {
                LogUtil.log("ApkOperator", "强制更新");
                // 根据下载路径去获得文件的名称
                String urlss = version.getApp_download_url();
                // Example: a URL ending in "/game_v2.apk" gives name "game_v2.apk" and prefix
                // "game_"; every file in the NineShowGame folder on external storage that starts
                // with that prefix is deleted before GameCenterHelper runs the update dialog in
                // mode 2.
                String name = urlss.substring(urlss.lastIndexOf("/") + 1);
                // 需要匹配前几位的信息
                String pre = name.substring(0, 5);

                String path = Environment.getExternalStorageDirectory() + "/NineShowGame";
                String[] filenames = FileUtil.findFilesByPrefix(path, pre);
                for (String fileName : filenames) {
                    LogUtil.log("ApkOperator", "删除文件的名称" + fileName);

                    File file = new File(Environment.getExternalStorageDirectory() + "/NineShowGame/"
                            + fileName);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
                GameCenterHelper.installApk(context, version, context.getString(R.string.dialog_title_update), false,
                        2);

            } else {
                // 安装成功 请求第三方
                GameCenterHelper.thirdGameAuthorize(context, version.getGameId(), "http://api.gameportal.example/game/common/genToken", new GameCenterHelper.GetTokenCallBack() {

                            @Override
                            public void getTokenSuccess(String token) {
                                StatsReporter.onEvent(context, "90114");
                                com.morgoo.helper.Log.i("Tag", "开始启动游戏");
                                ToastUtil.show(NineShowApplication.applicationContext, "正在启动游戏，请稍等...");
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(version.getPackage_name(),
                                        version.getLaunch_activity_name()));
                                intent.setAction(Intent.ACTION_MAIN);
                                // The login extra is a single-quoted JSON-like string carrying the
                                // user id as openid, the token as session, the game id, and the
                                // rid passed to openApk.
                                intent.putExtra(
                                        "login",
                                        "{'openid':'" + NineShowApplication.mUserBase.getUid() + "','session':'" + token + "','gameid':'" + version.getGameId() + "','rid':'" + rid
                                                + "'}");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);

                            }
                        }
                );
            }
        }

    }
}
