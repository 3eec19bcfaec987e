/*
 * Holds one parsed reply from the update server and decides from it whether this build needs
 * updating. parseInfo sets updateStatus to 2 for a ret of 200, 1 for 404 and 0 for any other code.
 * It fills the mode, package and description fields only for 200. needUpdate and getStatus then
 * compare latestVersionCode with the installed version code.
 */
package com.obravan.updater;

import org.json.JSONObject;

public class UpdateInfo {
	private String	url;
	private int		latestVersionCode	= 0;
	/**
	 * These defaults survive only in non-200 replies, since a 200 reply must carry um, dm, hm and
	 * ig.
	 */
	private int		updateMode			= 2;
	private int		hintMode			= 1;
	private int		downloadMode		= 2;
	private boolean	ignorable			= true;
	
	private String	fullpackUrl			= "";
	private long	fullpackSize		= 0L;
	private String	fullpackMd5			= "";
	
	private String	updateDesc			= "";
	
	/**
	 * 0 for an error reply, 1 for 404, 2 when update data was read; parseInfo sets it.
	 */
	private int		updateStatus		= 0;
	
	/**
	 * Private, so instances are built through parseInfo.
	 */
	private UpdateInfo() {
		
	}

	public int getLatestVersionCode() {
		return latestVersionCode;
	}

	public void setLatestVersionCode(int latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}

	/**
	 * 更新模式<br/>
	 * 1、2: 更新对话框不可取消<br/>
	 * 1、3: 未下载时弹出下载并更新对话框<br/>
	 * 5: 安装包就绪时，仅在需要通知玩家时提示<br/>
	 */
	public int getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}
	
	/**
	 * 下载模式<br/>
	 * 2: 仅在WIFI下直接下载<br/>
	 * 3: 不下载<br/>
	 * 4: 引导更新，打开网页让玩家下载<br/>
	 */
	public int getDownloadMode() {
		return downloadMode;
	}

	public void setDownloadMode(int downloadMode) {
		this.downloadMode = downloadMode;
	}

	/**
	 * 提示模式 <br/>
	 * 2: 下载完成后提示玩家安装<br/>
	 */
	public int getHintMode() {
		return hintMode;
	}

	public void setHintMode(int hintMode) {
		this.hintMode = hintMode;
	}

	/**
	 * 是否允许玩家通过“不再提示”开关忽略该次升级<br/>
	 */
	public boolean isIgnorable() {
		return ignorable;
	}

	public void setIgnorable(boolean ignorable) {
		this.ignorable = ignorable;
	}

	/**
	 * 游戏全量分发包下载地址<br/>
	 */
	public String getFullpackUrl() {
		return fullpackUrl;
	}

	public void setFullpackUrl(String fullpackUrl) {
		this.fullpackUrl = fullpackUrl;
	}

	/**
	 * 游戏全量分发包包大小<br/>
	 */
	public long getFullpackSize() {
		return fullpackSize;
	}

	public void setFullpackSize(long fullpackSize) {
		this.fullpackSize = fullpackSize;
	}

	/**
	 * 游戏全量分发包MD5<br/>
	 */
	public String getFullpackMd5() {
		return fullpackMd5;
	}

	public void setFullpackMd5(String fullpackMd5) {
		this.fullpackMd5 = fullpackMd5;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
	
	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	/**
	 * True only after a 200 reply whose version is strictly higher: ver 12 against installed 11 is
	 * true, against 12 is false.
	 */
	public boolean needUpdate(int currentVersionCode) {
		return updateStatus == 2 && latestVersionCode > currentVersionCode;
	}
	
	// IF need update, return update type
	public int getStatus(int currentVersionCode){
		if(needUpdate(currentVersionCode)){
			return (getUpdateMode() == 1 ? 1 : 2);
		}
		return 0;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public static UpdateInfo parseInfo(JSONObject jsonObject) {
		try{
			UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.setUpdateStatus(2);
			
			// ret is read first; if it is missing, getInt throws and the method returns null.
			if(jsonObject.getInt("ret") == 404) {
				updateInfo.setUpdateStatus(1);
				return updateInfo;
			}else if(jsonObject.getInt("ret") != 200) {
				updateInfo.setUpdateStatus(0);
				return updateInfo;
			}
			
			updateInfo.setUpdateMode(jsonObject.getInt("um"));
			updateInfo.setDownloadMode(jsonObject.getInt("dm"));
			updateInfo.setHintMode(jsonObject.getInt("hm"));
			updateInfo.setIgnorable(jsonObject.getBoolean("ig"));
			
			// url and ud are optional and default to empty; every other field is required, and any
			// one missing makes the method return null rather than a partial object.
			updateInfo.setUrl(jsonObject.optString("url", ""));
			updateInfo.setUpdateDesc(jsonObject.optString("ud", ""));
			
			JSONObject fullpackObject = jsonObject.getJSONObject("fullpack");
			// The target version is read from the fullpack object, not from the top level.
			updateInfo.setLatestVersionCode(fullpackObject.getInt("ver"));
			updateInfo.setFullpackUrl(fullpackObject.getString("url"));
			updateInfo.setFullpackSize(fullpackObject.getLong("size"));
			updateInfo.setFullpackMd5(fullpackObject.getString("md5"));
			
			return updateInfo;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
}
