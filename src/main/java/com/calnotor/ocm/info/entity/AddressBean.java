/*
 * Holds one delivery address of member cid in table custaddress, keyed by add_no within the
 * enterprise. The region parts, street text, receiver and mobile are strings; nsta and ntzn are
 * ints, and tcrd and tmdd are longs. Every field has a getter and a setter, which fastjson uses
 * when StorageUtils.parseBeanObject builds the bean from request JSON.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 会员收货地址
 */
@Document(collection = "custaddress")
public class AddressBean extends AbstractEntityBean {

	private static final long serialVersionUID = 1L;

	@Id
	private long add_no;	// 地址编号
	/**
	 * Not part of the key; get given only cid answers the first row equal to it.
	 */
	private String cid;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;	// 详细地址
	private String zipcode;
	private String receiver;	// 收货人
	private String mobile;
	private String isdefault;	// Y/N
	private int nsta;
	private String clng;
	private int ntzn;
	private long tcrd;	// 秒
	private long tmdd;	// 秒

	public long getAdd_no() {
		return add_no;
	}

	public void setAdd_no(long add_no) {
		this.add_no = add_no;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public int getNsta() {
		return nsta;
	}

	public void setNsta(int nsta) {
		this.nsta = nsta;
	}

	public String getClng() {
		return clng;
	}

	public void setClng(String clng) {
		this.clng = clng;
	}

	public int getNtzn() {
		return ntzn;
	}

	public void setNtzn(int ntzn) {
		this.ntzn = ntzn;
	}

	public long getTcrd() {
		return tcrd;
	}

	public void setTcrd(long tcrd) {
		this.tcrd = tcrd;
	}

	public long getTmdd() {
		return tmdd;
	}

	public void setTmdd(long tmdd) {
		this.tmdd = tmdd;
	}
}
