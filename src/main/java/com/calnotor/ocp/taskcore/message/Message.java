package com.calnotor.ocp.taskcore.message;

/**
 * A task message: its status and its JSON data.
 */
public class Message {

	private String status;

	private String data;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setData(String data) {
		this.data = data;
	}
}
