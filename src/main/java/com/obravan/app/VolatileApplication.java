/*
 * An Application subclass with no code of its own, so it behaves exactly like
 * android.app.Application.
 */
package com.obravan.app;

import android.app.Application;

public class VolatileApplication extends Application {

}
