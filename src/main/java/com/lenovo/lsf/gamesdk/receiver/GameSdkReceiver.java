package com.lenovo.lsf.gamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.ui.DisplayActivity;

/**
 * The receiver LenovoGameApi registers for push: a message handed to it ("messagefbid") is shown
 * as its pop-up.
 */
public class GameSdkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent display = new Intent(context, DisplayActivity.class);
		display.putExtras(intent);
		display.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(display);
	}
}
