package com.obravan.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.obravan.updater.ApkUtils;

import java.io.File;

/**
 * Install permission for APKs (API 26 and later): the app must be allowed to install unknown apps.
 */
public class PermissionHelper {
    private static final String TAG = "Landlord";
    private static final String FRAGMENT_TAG = "obravan_install_permission";

    public static boolean needRequestPermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Sends the user to the "install unknown apps" setting of this app and installs the file when
     * the user comes back with the permission granted. May be called from any thread.
     */
    public static void installApk(final Activity activity, final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InstallPermissionFragment fragment = new InstallPermissionFragment();
                Bundle args = new Bundle();
                args.putString(InstallPermissionFragment.ARG_FILE, file.getAbsolutePath());
                fragment.setArguments(args);
                activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        });
    }

    /** Headless fragment that asks for the permission and receives the settings screen's result. */
    public static class InstallPermissionFragment extends Fragment {
        static final String ARG_FILE = "file";
        private static final int REQUEST_CODE = 0x1a5;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }

            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

            if (needRequestPermission(activity)) {
                Log.w(TAG, "Install permission not granted.");
                return;
            }
            ApkUtils.installApk(activity, getArguments().getString(ARG_FILE));
        }
    }
}
