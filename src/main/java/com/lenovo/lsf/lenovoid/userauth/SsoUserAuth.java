package com.lenovo.lsf.lenovoid.userauth;

/**
 * The name UserAuthManager uses for SsoSingleUserAuth.
 */
class SsoUserAuth extends SsoSingleUserAuth {
}
