/*
 * Stands in for the third-party feedback SDK and its customer-service desk, which can't be had
 * here. launchFeedback opens the feedback screen with the player's conversation; a message the
 * player sends is kept, and the desk answers it at once with a receipt naming the game and the
 * player's VIP level. Answers stay unread until the screen is opened again; each change of the
 * unread count goes to the game through GameActivity.updateFeedbackUnreadCount. An empty message
 * is not sent.
 */
package com.obravan.standin;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obravan.app.GameActivity;
import com.obravan.gamesdk.R;
import com.obravan.plugins.feedback.FeedbackProvider;

public class StandInFeedbackProvider extends FeedbackProvider {

    private final StringBuilder conversation = new StringBuilder();
    private int unread = 0;

    @Override
    public int launchFeedback(final GameActivity activity, String gid, final String gname, final String vip, String extra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.standin_feedback);
                final TextView messages = (TextView) dialog.findViewById(R.id.standin_feedback_messages);
                final EditText input = (EditText) dialog.findViewById(R.id.standin_feedback_input);
                messages.setText(conversation);
                dialog.findViewById(R.id.standin_feedback_send).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = input.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(activity, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        conversation.append("我：").append(text).append('\n');
                        conversation.append("客服：已收到您关于《").append(gname).append("》的反馈（VIP").append(vip)
                                .append("），我们会尽快处理。\n");
                        dialog.dismiss();
                        setUnread(unread + 1);
                    }
                });
                dialog.findViewById(R.id.standin_feedback_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                setUnread(0);
            }
        });
        return 1;
    }

    @Override
    public int getUnreadMessageCount(GameActivity activity) {
        return unread;
    }

    private void setUnread(int count) {
        if (count != unread) {
            unread = count;
            GameActivity.updateFeedbackUnreadCount(count);
        }
    }
}
