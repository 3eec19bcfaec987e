/*
 * Package-private callback that receives a duration as a string; OnLineListener makes it public.
 */
package com.lenovo.lsf.gamesdk;

interface OnLineImpl {
	void onReportDuration(String duration);
}
