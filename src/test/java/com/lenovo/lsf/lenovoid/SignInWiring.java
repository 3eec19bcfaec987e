package com.lenovo.lsf.lenovoid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Points the sign-in core at the stand-in account server (stubserver.AccountServer) by its own
 * settings: the lds.cfg that ServerInfo reads from the data directory of an installed
 * com.lenovo.ChangeServerAddress, and the meta-data naming the real-name, game-centre and cloud
 * hosts.
 */
public class SignInWiring {

    public static void pointAt(Context base, String host) throws IOException {
        String root = "http://" + host + "/lenovoid/";
        File dataDir = new File(base.getCacheDir(), "com.lenovo.ChangeServerAddress");
        new File(dataDir, "files").mkdirs();
        FileWriter cfg = new FileWriter(new File(dataDir, "files/lds.cfg"));
        try {
            cfg.write(root + "lds/\n");
        } finally {
            cfg.close();
        }
        PackageInfo changer = new PackageInfo();
        changer.packageName = "com.lenovo.ChangeServerAddress";
        changer.applicationInfo = new ApplicationInfo();
        changer.applicationInfo.packageName = changer.packageName;
        changer.applicationInfo.dataDir = dataDir.getPath();
        ShadowPackageManager pm = shadowOf(base.getPackageManager());
        pm.installPackage(changer);
        ApplicationInfo app = pm.getInternalMutablePackageInfo(base.getPackageName()).applicationInfo;
        if (app.metaData == null) {
            app.metaData = new Bundle();
        }
        app.metaData.putString("lenovo.id.url", root + "id/");
        app.metaData.putString("lenovo.cloudauth.url", root + "cloud/getTgtBySt?");
        app.metaData.putString("lenovo.gamecenter.url", root + "games/");
    }
}
