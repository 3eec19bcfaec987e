/*
 * Builds every view in the constructor without a layout resource and keeps references to the parts
 * that callers need. Callers get these through the getters to set the text, show progress, read
 * the checkbox and wire the cancel and OK actions. Sizes are given in dp and converted with the
 * dialog's display metrics.
 */
package com.obravan.updater;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Update dialog built in code: a title row with a close button, the update text, a download
 * progress bar (hidden until asked for), an "ignore this version" checkbox and the cancel / OK
 * buttons. The close button dismisses the dialog; the other buttons do what their callers set.
 */
public class UpdateDialog extends Dialog {
    private TextView updateContent;
    private ProgressBar progressBar;
    private CheckBox ignoreCheckbox;
    private Button closeButton;
    private Button cancelButton;
    private Button okButton;

    public UpdateDialog(Activity activity) {
        super(activity);
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        // A minimum of 300 dp keeps the dialog from shrinking around short text.
        root.setMinimumWidth(dp(300));

        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setText("发现新版本");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        // Width 0 with weight 1 lets the title take all the space left after the 48 dp close
        // button.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeButton = new Button(activity);
        closeButton.setText("×");
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; the cancel and OK listeners do not run. A caller that sets its
                // own listener through getCloseButton replaces this one.
                dismiss();
            }
        });
        titleRow.addView(closeButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        root.addView(titleRow);

        updateContent = new TextView(activity);
        updateContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        updateContent.setTextColor(Color.DKGRAY);
        updateContent.setPadding(0, dp(8), 0, dp(8));
        root.addView(updateContent);

        // The horizontal style attribute gives a determinate bar, where the default ProgressBar
        // style would show only a spinner.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, setProgress takes a percentage: 30 MB of 60 MB is 50.
        progressBar.setMax(100);
        // GONE rather than INVISIBLE, so the hidden bar takes no space until it is shown.
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ignoreCheckbox = new CheckBox(activity);
        ignoreCheckbox.setText("忽略此版本");
        ignoreCheckbox.setTextColor(Color.DKGRAY);
        root.addView(ignoreCheckbox);

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        // Equal weights split the row in half between cancel and OK.
        buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(activity);
        okButton.setText("火速更新");
        buttonRow.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private int dp(int value) {
        // The cast truncates toward zero: dp(16) at density 1.5 gives 24, and dp(1) at density
        // 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public TextView getUpdateContent() {
        return updateContent;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public CheckBox getIgnoreCheckbox() {
        return ignoreCheckbox;
    }

    /**
     * Returned as a plain View. Setting a click listener through it replaces the built-in dismiss.
     */
    public View getCloseButton() {
        return closeButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getOkButton() {
        return okButton;
    }
}
