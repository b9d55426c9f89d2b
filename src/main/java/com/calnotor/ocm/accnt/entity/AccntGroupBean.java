/*
 * Holds one account group of an enterprise in table accnt_group: its id gid and its name, plus the
 * inherited ent_id. No field carries @Id, so BasicComponentService.add generates no key for it.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 账类(账户组): 01 积分, 02 优惠券 ... of one enterprise.
 */
@Document(collection = "accnt_group")
public class AccntGroupBean extends AbstractEntityBean {
	private static final long serialVersionUID = 1L;
	/**
	 * 账类编号
	 */
	private String gid;
	/**
	 * 账类名称
	 */
	private String name;

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
