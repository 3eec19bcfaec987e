package com.lenovo.lsf.push.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.push.util.ResourceDirs;

/**
 * Invisible host of a pushed message's popup. Extras: "messagefbid" (the message) and
 * "topActivity" (the screen it shows over, picks the layout in pop_config.txt).
 */
public class DisplayActivity extends Activity {
    private PopupView popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupView = new PopupView(this);
        popupView.show(getIntent());
        if (TextUtils.isEmpty(ResourceDirs.getMessageResDir(this,
                getIntent().getStringExtra("messagefbid")))) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        popupView.dismiss();
        super.onDestroy();
    }
}
