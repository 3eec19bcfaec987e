/*
 * Handles the init request's result for StartTask. On any failure it clears the shared static
 * StartTask.initResponse and reports -1 with two nulls to the init listener. On success it stores
 * the InitResponse in that static field and copies the user id into UserInfoManager. It copies the
 * balance too, but only when the balance is non-negative. It then passes control to
 * task.dealSessionResp.
 */
package com.lenovo.lsf.pay.net;

import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.InitResponse;
import com.lenovo.lsf.pay.userdata.UserInfoManager;

class InitResponseListener implements IServiceListener
{
  final StartTask task;
  final IInitListener listener;

  InitResponseListener(StartTask task, IInitListener listener)
  {
    this.task = task;
    this.listener = listener;
  }

  public void onPreExecute()
  {
  }

  public void onPostExeute(BaseResponse response)
  {
    StartTask.initResponse = null;
    // Every non-zero code, including -2 for no network, collapses to -1 here.
    if ((response == null) || (0 != response.getErrorCode())) {
      response = new BaseResponse();
      response.setErrorCode(-1);
      this.listener.onAfterInit(response.getErrorCode(), null, null);
      return;
    }
    // The cast holds because ServiceManager.init builds its Param with an InitResponse.
    InitResponse initResponse = (InitResponse)response;

    StartTask.initResponse = initResponse;
    if (initResponse.getUserInfo().getBalance() >= 0.0D)
      UserInfoManager.getInstance().setBalance(initResponse.getUserInfo().getBalance());
    UserInfoManager.getInstance().setUserName(initResponse.getUserInfo().getUserID());
    this.task.dealSessionResp(initResponse, this.listener);
  }

  public void finishProgressDialog()
  {
  }
}
