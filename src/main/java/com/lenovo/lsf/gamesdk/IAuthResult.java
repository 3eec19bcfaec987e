package com.lenovo.lsf.gamesdk;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

/**
 * 授权回调: onFinished(boolean ret, String data), data is the st on success.
 */
public interface IAuthResult extends OnAuthenListener {
}
