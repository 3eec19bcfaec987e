package com.lenovo.lsf.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.pay.utils.ResourceProxy;

/**
 * Dialog with message and 2 buttons.
 * 
 */
public class MyConfirmDialog {
    private YDialog dialog;

    private TextView title;
    private TextView messageTV;
    private Button sureBtn;
    public Button cancelBtn;


    private View titlebar;
    private Context mContext;
    /**
     * Construction without message which must be added before showing...
     * 
     * @param context
     *            Context for this dialog
     * @param needcancel
     *            Whether the cancel button is shown
     */
    public MyConfirmDialog(Activity context, boolean needcancel) {
        // With needcancel false the cancel button is GONE, so it takes no space in the layout.
        mContext = context;
        initUi(context);
        if(!needcancel){
        	cancelBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Construction without message which must be added before showing...
     * 
     * @param context
     *            Context for this dialog
     * 
     */
    public MyConfirmDialog(Activity context) {
        mContext = context;
        initUi(context);
    }
    
    private void initUi(Activity context) {
    	// mContext must be set before the ResourceProxy lookups below, which depend on it.
    	mContext = context;
        dialog = new YDialog(context);
        // Because the root is null, the layout params of the inflated root element are not
        // applied. The dialog window decides the layout size.
        View layout = LayoutInflater.from(context).inflate(
                ResourceProxy.layout(mContext, "com_lenovo_lsf_pay_activity_pay_confirm_dlg"), null);
        dialog.setContentView(layout);
        // Views are looked up only after setContentView, because before that the dialog has no
        // content to search. The title text is found inside the title bar.
        titlebar = dialog.findViewById(ResourceProxy.id(mContext, "layout_title"));
        title = (TextView) titlebar.findViewById(ResourceProxy.id(mContext, "title_text"));
        messageTV = (TextView) dialog.findViewById(ResourceProxy.id(mContext, "dlg_tv"));
        sureBtn = (Button) dialog.findViewById(ResourceProxy.id(mContext, "dlg_sure"));
        cancelBtn = (Button) dialog.findViewById(ResourceProxy.id(mContext, "dlg_cancel"));
        title.setText(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_dlg_title_text"));
        // By default cancel only dismisses. setOnCancelEvent replaces this, and the new listener
        // receives the dialog through setDialog so it can dismiss it itself.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Set title of the dialog here.
     * 
     * @param strTitle
     *            Title string
     */
    public MyConfirmDialog setTitle(String strTitle) {
        title.setText(strTitle);
        return this;
    }

    /**
     * Set content message of the dialog here.
     * 
     * @param message
     *            Dialog show message String
     * @return MyConfirmDialog object
     */
    public MyConfirmDialog setMessage(String message) {
        messageTV.setText(message);
        return this;
    }

    /**
     * Set content message of the dialog here.
     * 
     * @param message
     *            Resource id of target string
     * @return MyConfirmDialog object
     */
    public MyConfirmDialog setMessage(int message) {
        messageTV.setText(message);
        return this;
    }

    /**
     * Set clickListener for sure button.
     * MyClickListener should contain the dialog itself to dismiss the dialog
     * when you have done the task you want.
     * 
     * @param listener
     *            Listener you implements
     * @return MyConfirmDialog object
     */
    public MyConfirmDialog setOnSureEvent(MyClickListener listener) {
        // The sure button has no default listener. Until one of these setters is called, tapping
        // it does nothing.
        listener.setDialog(dialog);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public MyConfirmDialog setOnSureEvent(int resId, MyClickListener listener) {
        listener.setDialog(dialog);
        // The int overload resolves a string resource. The String overload below shows its
        // argument as literal text.
        sureBtn.setText(resId);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public MyConfirmDialog setOnSureEvent(String resId, MyClickListener listener) {
        listener.setDialog(dialog);
        sureBtn.setText(resId);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public MyConfirmDialog setOnCancelEvent(MyClickListener listener) {
        listener.setDialog(dialog);
        cancelBtn.setOnClickListener(listener);
        return this;
    }

    public MyConfirmDialog setOnCancelEvent(int resId, MyClickListener listener) {
        listener.setDialog(dialog);
        cancelBtn.setText(resId);
        cancelBtn.setOnClickListener(listener);
        return this;
    }

    public MyConfirmDialog setOnCancelEvent(String resId, MyClickListener listener) {
        listener.setDialog(dialog);
        cancelBtn.setText(resId);
        cancelBtn.setOnClickListener(listener);
        return this;
    }

    public MyConfirmDialog setOnSureEvent(String text, DialogInterface.OnClickListener listener) {
        sureBtn.setText(text);
        sureBtn.setOnClickListener(dismissThen(listener, DialogInterface.BUTTON_POSITIVE));
        return this;
    }

    public MyConfirmDialog setOnCancelEvent(String text, DialogInterface.OnClickListener listener) {
        cancelBtn.setText(text);
        cancelBtn.setOnClickListener(dismissThen(listener, DialogInterface.BUTTON_NEGATIVE));
        return this;
    }

    private View.OnClickListener dismissThen(final DialogInterface.OnClickListener listener, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(dialog, which);
            }
        };
    }

    /**
     * Add key listener for this dialog here.
     * 
     * @param listener
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        // Unlike the other setters this one returns void, so it cannot be chained.
        dialog.setOnKeyListener(listener);
    }

    /**
     * When true is set, dialog can be canceled.
     * 
     * @param touchable
     * @return MyConfirmDialog object
     */
    public MyConfirmDialog setCancelable(boolean touchable) {
        // false keeps the back key from cancelling the dialog.
        dialog.setCancelable(touchable);
        return this;
    }

    /**
     * Show the dialog after MyConfirmDialog object is initialized.
     */
    public void show() {
        dialog.show();
    }

    public MyConfirmDialog setCanceledOnTouchOutside(
            boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }
}
