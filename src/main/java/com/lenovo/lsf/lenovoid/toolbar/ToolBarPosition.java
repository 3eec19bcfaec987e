/*
 * The three places the floating button can be: normal, or at the left or right boundary.
 */
package com.lenovo.lsf.lenovoid.toolbar;

public enum ToolBarPosition {
	NORMAL_POS, LEFT_BOUNDARY_POS, RIGHT_BOUNDARY_POS
}
