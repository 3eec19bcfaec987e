package com.lenovo.lsf.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.pay.utils.ResourceProxy;

/**
 * A dialog with only one button. Which means user can only get message from
 * this dialog.
 * 
 */
public class MyMessageDialog {
    /**
     * Unlike MyConfirmDialog, the sure button dismisses by default, so the dialog can be shown
     * with only a message set.
     */
    private YDialog dialog;
    private TextView title;
    private TextView messageTV;
    private Button sureBtn;
    private View titlebar;
    private Context mContext;

    public MyMessageDialog(Activity context) {
        this.mContext = context;
        dialog = new YDialog(context);
        View layout = LayoutInflater.from(context).inflate(
                ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_pay_message_dlg"), null);
        dialog.setContentView(layout);
        titlebar = dialog.findViewById(ResourceProxy.id(mContext, "layout_title"));
        title = (TextView) titlebar.findViewById(ResourceProxy.id(mContext, "title_text"));
        messageTV = (TextView) dialog.findViewById(ResourceProxy.id(mContext, "dlg_tv"));
        sureBtn = (Button) dialog.findViewById(ResourceProxy.id(mContext, "dlg_sure"));
        title.setText(context.getString(ResourceProxy
                .string(mContext, "com_lenovo_lsf_pay_dlg_title_text")));
        // setOnSureEvent replaces this default dismiss. The listener it gets then has to dismiss
        // the dialog itself, using the dialog passed through setDialog.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Set content string of this dialog.
     * 
     * @param message
     *            Target string you want to show
     * @return MyMessageDialog object
     */
    public MyMessageDialog setMessage(String message) {
        messageTV.setText(message);
        return this;
    }

    /**
     * Set content string of the dialog by setting string resource id.
     * 
     * @param message
     *            Target string resource id
     * @return MyMessageDialog object
     */
    public MyMessageDialog setMessage(int message) {
        messageTV.setText(message);
        return this;
    }

    /**
     * Set clickListener for sure button. Dialog can't dismiss unless you
     * dismiss it yourself.
     * 
     * @param listener
     *            Listener implements from MyClickListener which can dismiss the
     *            dialog
     * @return MyMessageDialog object
     */
    public MyMessageDialog setOnSureEvent(MyClickListener listener) {
        listener.setDialog(dialog);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public MyMessageDialog setOnSureEvent(String resId, MyClickListener listener) {
        listener.setDialog(dialog);
        sureBtn.setText(resId);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public MyMessageDialog setOnSureEvent(final InterfaceSureEvent event) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                event.doSure(MyMessageDialog.this);
            }
        });
        return this;
    }

    public MyMessageDialog setOnSureEvent(DialogInterface.OnClickListener listener) {
        sureBtn.setOnClickListener(dismissThen(listener));
        return this;
    }

    public MyMessageDialog setOnSureEvent(String text, DialogInterface.OnClickListener listener) {
        sureBtn.setText(text);
        sureBtn.setOnClickListener(dismissThen(listener));
        return this;
    }

    private View.OnClickListener dismissThen(final DialogInterface.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        };
    }

    /**
     * Show the dialog.
     */
    public void show() {
        // An exception thrown by show() is discarded. A failed show leaves no dialog and reports
        // nothing.
        if (mContext != null && null != dialog) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set Boolean value to make sure dialog can be canceled.
     * 
     * @param touchable
     *            Variable for cancelable
     * @return MyMessageDialog object
     */
    public MyMessageDialog setCancelable(boolean touchable) {
        dialog.setCancelable(touchable);
        return this;
    }

    public MyMessageDialog setCanceledOnTouchOutside(
            boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public MyMessageDialog setIcon(Drawable icon) {
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first. The icon is placed left of the message.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        messageTV.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    public MyMessageDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

}
