package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import org.springframework.data.mongodb.core.mapping.Document;

/******************************************************
* 企业会员销售记录支付对象   
********************************************************
*/
@Document(collection = "cust_sale_pay")
public class CustSalePayBean extends AbstractEntityBean {

	/**
	 * As in the detail record, the order and row numbers are double and start at 0.0, unlike the
	 * String order number in CustSaleBean.
	 */
	private double 	occur_orderno;
	private double 	rowno;
	private String 	pay_id;
	private String 	pay_name;
	/**
	 * pay_amount, roe and pay_oriamt are stored independently. Nothing here multiplies or checks
	 * one against the others, so the caller must set all three.
	 */
	private double 	pay_amount;
	private String 	pay_no;
	private double 	roe;
	private double 	pay_oriamt;
	/**
	 * @return the occur_orderno
	 */
	public double getOccur_orderno() {
		return occur_orderno;
	}
	/**
	 * @return the rowno
	 */
	public double getRowno() {
		return rowno;
	}
	/**
	 * @return the pay_id
	 */
	public String getPay_id() {
		return pay_id;
	}
	/**
	 * @return the pay_name
	 */
	public String getPay_name() {
		return pay_name;
	}
	/**
	 * @return the pay_amount
	 */
	public double getPay_amount() {
		return pay_amount;
	}
	/**
	 * @return the pay_no
	 */
	public String getPay_no() {
		return pay_no;
	}
	/**
	 * @return the roe
	 */
	public double getRoe() {
		return roe;
	}
	/**
	 * @return the pay_oriamt
	 */
	public double getPay_oriamt() {
		return pay_oriamt;
	}
	/**
	 * @param occur_orderno the occur_orderno to set
	 */
	public void setOccur_orderno(double occur_orderno) {
		this.occur_orderno = occur_orderno;
	}
	/**
	 * @param rowno the rowno to set
	 */
	public void setRowno(double rowno) {
		this.rowno = rowno;
	}
	/**
	 * @param pay_id the pay_id to set
	 */
	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}
	/**
	 * @param pay_name the pay_name to set
	 */
	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}
	/**
	 * @param pay_amount the pay_amount to set
	 */
	public void setPay_amount(double pay_amount) {
		this.pay_amount = pay_amount;
	}
	/**
	 * @param pay_no the pay_no to set
	 */
	public void setPay_no(String pay_no) {
		this.pay_no = pay_no;
	}
	/**
	 * @param roe the roe to set
	 */
	public void setRoe(double roe) {
		this.roe = roe;
	}
	/**
	 * @param pay_oriamt the pay_oriamt to set
	 */
	public void setPay_oriamt(double pay_oriamt) {
		this.pay_oriamt = pay_oriamt;
	}
}
