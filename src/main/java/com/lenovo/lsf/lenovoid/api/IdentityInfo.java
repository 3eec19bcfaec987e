/*
 * Plain holder for the signed-in account, filled by HttpJsonParser.parseIdentityInfo from the
 * IdentityInfo JSON object. A field stays null, or false for verified, when the reply lacks it or
 * parsing stops before reaching it.
 */
package com.lenovo.lsf.lenovoid.api;

public class IdentityInfo {

  private String userId;
  private String username;
  private String deviceId;
  /**
   * Defaults to false, so a reply that fails before the verified field is read still counts as
   * unverified.
   */
  private boolean verified = false;
  private BindAccountInfo bindAccountInfo;
  private String alias;
  private String location;
  private String errorMessage;

  public String getUserId()
  {
    return this.userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public boolean isVerified() {
    return this.verified;
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getLocation(){
    return this.location;
  }
  
  public void setLocation(String location){
    this.location = location;
  }
  
  public BindAccountInfo getBindAccountInfo()
  {
    return this.bindAccountInfo;
  }

  public void setBindAccountInfo(BindAccountInfo bindAccountInfo) {
    this.bindAccountInfo = bindAccountInfo;
  }

  /**
   * Lists every readable field. The bound alias prints through BindAccountInfo.toString, or as
   * null when none was set.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("userId = ").append(getUserId()).append(" , Username = ").append(getUsername()).append(" , isVerified = ").append(isVerified()).append(" , deviceId = ").append(getDeviceId()).append(" , location = ").append(getLocation()).append(" , bindAccountInfo = ").append(getBindAccountInfo());
    return sb.toString();
  }

  /**
   * errorMessage and alias have setters only and are left out of toString, so values stored here
   * cannot be read back through this class.
   */
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }
  
}
