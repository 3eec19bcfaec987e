/*
 * Holds one linked alias of an account as two strings, its name and its verification status.
 * HttpJsonParser.parseIdentityInfo fills it from the first Alias entry, and IdentityInfo.toString
 * prints it through this class's toString.
 */
package com.lenovo.lsf.lenovoid.api;

public class BindAccountInfo{
    
    private String bindName;
    private String bindStatus;
    
    public String getBindName()
    {
        return bindName;
    }
    public void setBindName(String bindName)
    {
        this.bindName = bindName;
    }
    public String getBindStatus()
    {
        return bindStatus;
    }
    public void setBindStatus(String status)
    {
        this.bindStatus = status;
    }
     
    @Override
    public String toString() {
       StringBuffer sb = new StringBuffer();
       sb.append("bindName = ").append(this.getBindName())
       .append(" , bindStatus = ").append(this.getBindStatus());
       return sb.toString();
    }
}
