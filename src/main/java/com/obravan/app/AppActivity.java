/*
 * Adds no members of its own, so all its behaviour is inherited from GameActivity.
 */
package com.obravan.app;

public class AppActivity extends GameActivity {

}
