/*
 * Plain serializable value object exchanged between cluster nodes; its ten fields hold all the
 * state, and the accessors only read and write them.
 */
package com.calnotor.ocm.smbus.comm;

import java.io.Serializable;

/**
 * 集群节点间传递的消息(Netty对象序列化): type 100 请求access_token, 101 推送access_token, 102 节点连接;
 * scope 0 全部节点, 1 主节点, 2 非主节点, 3 最少使用的节点。
 */
public class SmbMessage implements Serializable {

	/**
	 * Fixed at 1 so sender and receiver agree on the class version during Java serialization; a
	 * mismatch makes deserialization fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks that type or scope holds one of the codes listed above; any int is
	 * accepted.
	 */
	private int type;

	private int scope;

	private String code;

	private String ext;

	private String sid;

	private String uuid;

	private String ent_id;

	private String msg;

	private long time;

	private long ext0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(String ent_id) {
		this.ent_id = ent_id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getExt0() {
		return ext0;
	}

	public void setExt0(long ext0) {
		this.ext0 = ext0;
	}

	/**
	 * Prints every field except code, and prints msg and ext in full.
	 */
	@Override
	public String toString() {
		return "SmbMessage [type=" + type + ", scope=" + scope + ", ent_id=" + ent_id + ", uuid=" + uuid + ", sid="
				+ sid + ", msg=" + msg + ", time=" + time + ", ext0=" + ext0 + ", ext=" + ext + "]";
	}
}
