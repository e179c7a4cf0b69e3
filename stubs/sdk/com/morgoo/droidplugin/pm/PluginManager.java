// Stand-in for DroidPlugin's plugin host: records the APKs it is asked to install (read with the
// app's PackageManager) and reports them back; it runs none of them.
package com.morgoo.droidplugin.pm;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    /** installPackage flag: replace a plugin already installed. */
    private static final int INSTALL_REPLACE_EXISTING = 2;
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;

    private static final PluginManager INSTANCE = new PluginManager();

    private final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** The host runs in the app's own process, so it is always there. */
    public boolean isConnected() {
        return true;
    }

    public int installPackage(String apkPath, int flags) throws RemoteException {
        Application app = ActivityThread.currentApplication();
        if (apkPath == null || app == null || !new File(apkPath).isFile()) {
            return INSTALL_FAILED_INVALID_APK;
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.packageName == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        synchronized (installed) {
            if (installed.containsKey(info.packageName) && (flags & INSTALL_REPLACE_EXISTING) == 0) {
                return INSTALL_FAILED_ALREADY_EXISTS;
            }
            installed.put(info.packageName, info);
        }
        return INSTALL_SUCCEEDED;
    }

    public void deletePackage(String packageName, int flags) throws RemoteException {
        synchronized (installed) {
            installed.remove(packageName);
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        synchronized (installed) {
            return installed.get(packageName);
        }
    }
}
