/*
 * An init listener that shows a progress dialog as soon as it is built and closes it when
 * onAfterInit is called. The two message constructors build the same dialog, and each shows it
 * only if the activity is not finishing. A null activity leaves both fields null, so dismiss and
 * onAfterInit then do nothing.
 */
package com.lenovo.lsf.pay.net;

import android.app.Activity;
import android.app.ProgressDialog;

public class StartTask$ProgessOnBegSessionListener
  implements IInitListener
{
  private Activity mAct;
  private ProgressDialog mDialog;

  public StartTask$ProgessOnBegSessionListener()
  {
  }

  public StartTask$ProgessOnBegSessionListener(Activity activity, int messageId)
  {
    if (activity == null) {
      return;
    }
    this.mAct = activity;
    this.mDialog = new ProgressDialog(this.mAct);
    // Back-press and outside-touch cancelling are disabled, so only dismiss() closes the dialog.
    this.mDialog.setCancelable(false);
    this.mDialog.setCanceledOnTouchOutside(false);
    this.mDialog.setMessage(activity.getString(messageId));

    if (!this.mAct.isFinishing()) {
      this.mDialog.show();
    }
  }

  public StartTask$ProgessOnBegSessionListener(Activity activity, String message)
  {
    if (activity == null) {
      return;
    }
    this.mAct = activity;
    this.mDialog = new ProgressDialog(this.mAct);
    this.mDialog.setCancelable(false);
    this.mDialog.setCanceledOnTouchOutside(false);
    this.mDialog.setMessage(message);

    if (!this.mAct.isFinishing())
      this.mDialog.show();
  }

  public void dismiss()
  {
    // Guards against a dialog that was never built or never shown.
    if ((this.mDialog != null) && (this.mDialog.isShowing()))
      this.mDialog.dismiss();
  }

  /**
   * The code and both strings are ignored: the dialog closes after success and failure alike. It
   * is left alone when the activity is already finishing.
   */
  public void onAfterInit(int code, String first, String second)
  {
    if (this.mAct == null)
    {
      return;
    }
    if (!this.mAct.isFinishing())
      dismiss();
  }
}
