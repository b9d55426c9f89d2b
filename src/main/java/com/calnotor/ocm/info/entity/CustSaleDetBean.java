package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import org.springframework.data.mongodb.core.mapping.Document;

/******************************************************
* 企业会员销售记录明细   
********************************************************
*/
@Document(collection = "cust_sale_det")
public class CustSaleDetBean extends AbstractEntityBean {

	/**
	 * Order and row numbers are double and 0.0 until set, so a row number such as 3 is stored and
	 * read back as 3.0.
	 */
	private double 	occur_orderno;
	private double	rowno;
	private String	 item_id;
	private String	item_name;
	private double	saleprice;
	private double	salecnt;
	/**
	 * amount is only what the setter receives and is not computed from saleprice, salecnt and
	 * tot_disc. With saleprice 10, salecnt 3 and tot_disc 5, it stays whatever was last set.
	 */
	private double amount;
	private double	tot_disc;
	
	/**
	 * @return the occur_orderno
	 */
	public double getOccur_orderno() {
		return occur_orderno;
	}
	/**
	 * @param occur_orderno the occur_orderno to set
	 */
	public void setOccur_orderno(double occur_orderno) {
		this.occur_orderno = occur_orderno;
	}
	/**
	 * @return the rowno
	 */
	public double getRowno() {
		return rowno;
	}
	/**
	 * @param rowno the rowno to set
	 */
	public void setRowno(double rowno) {
		this.rowno = rowno;
	}
	/**
	 * @return the item_id
	 */
	public String getItem_id() {
		return item_id;
	}
	/**
	 * @param item_id the item_id to set
	 */
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	/**
	 * @return the item_name
	 */
	public String getItem_name() {
		return item_name;
	}
	/**
	 * @param item_name the item_name to set
	 */
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	/**
	 * @return the saleprice
	 */
	public double getSaleprice() {
		return saleprice;
	}
	/**
	 * @param saleprice the saleprice to set
	 */
	public void setSaleprice(double saleprice) {
		this.saleprice = saleprice;
	}
	/**
	 * @return the salecnt
	 */
	public double getSalecnt() {
		return salecnt;
	}
	/**
	 * @param salecnt the salecnt to set
	 */
	public void setSalecnt(double salecnt) {
		this.salecnt = salecnt;
	}
	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}
	/**
	 * @return the tot_disc
	 */
	public double getTot_disc() {
		return tot_disc;
	}
	/**
	 * @param tot_disc the tot_disc to set
	 */
	public void setTot_disc(double tot_disc) {
		this.tot_disc = tot_disc;
	}

	
}
