/*
 * Holds one SMS configuration: the body to send, the send and source number lists, a query
 * message, a password, an invalidity time and an error message. SMSUtility reads the body and the
 * first entry of the send list to address a message, and isValid tells whether those two are
 * usable. Setters store the references as given. The lists are raw ArrayLists, so callers must put
 * Strings in the send list for SMSUtility's cast to succeed.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.ArrayList;

/**
 * 存储短信配置信息的实体类
 * 
 */
public class SmsOneKeyInfo {

	private String queryMessage;
	private String errorMessage;

	/**
	 * Gives every field a default except errorMessage, which stays null; invalidTime starts as the
	 * string "0".
	 */
	public SmsOneKeyInfo() {
		queryMessage = "";
		invalidTime = "0";
		numberFromList = new ArrayList();
		numberSendList = new ArrayList();
		Password = "";
		sendBody = "";
	}

	@Override
	public String toString() {
		return (new StringBuilder("{one key info}")).append("{query Message|")
				.append(queryMessage).append("||invalidTime|")
				.append(invalidTime).append("||numberFromList|")
				.append(numberFromList).append("||numberSendList|")
				.append(numberSendList).append("||sendBody|").append(sendBody)
				.append("||Password|").append(Password).append("||errorMessage|")
				.append(errorMessage).append("}").toString();
	}

	public String getQueryMessage() {
		return queryMessage;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String s) {
		Password = s;
	}

	public void setQueryMessage(String querymessage) {
		queryMessage = querymessage;
	}

	public String getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(String invalidtime) {
		invalidTime = invalidtime;
	}

	public ArrayList getNumberFromList() {
		return numberFromList;
	}

	public void setNumberFromList(ArrayList numberfromlist) {
		numberFromList = numberfromlist;
	}

	public ArrayList getNumberSendList() {
		return numberSendList;
	}

	public void setNumberSendList(ArrayList numbersendlist) {
		numberSendList = numbersendlist;
	}

	public String getSendBody() {
		return sendBody;
	}

	public void setSendBody(String sendbody) {
		sendBody = sendbody;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * True only for a non-null, non-empty body and a non-null send list with at least one entry.
	 * The entries themselves are not checked, so a blank number still passes.
	 */
	public boolean isValid() {
		if (sendBody != null && numberSendList != null && !sendBody.equals("")
				&& numberSendList.size() > 0) {
			return true;
		}
		return false;
	}

	private ArrayList numberFromList;
	private ArrayList numberSendList;
	private String sendBody;
	private String Password;
	private String invalidTime;
}
