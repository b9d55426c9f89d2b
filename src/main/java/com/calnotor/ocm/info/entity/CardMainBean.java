package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "cardmain")
public class CardMainBean extends AbstractEntityBean {

    /**
     * String fields start as null. Every setter stores its argument as given, including null or an
     * empty string, and this class applies no format or length rule.
     */
    private               String cdmmkt       ;//市场代码
    private                String cdmno        ;//卡号
    private                String cdmtype      ;//卡类型
    private                String cdmstatus    ;//卡状态
    private                String cdmflag      ;//卡功能标志
    /**
     * cdmpwd and cdmchr3 are both described as a password. This class does not relate or convert
     * them, so a change to one is not reflected in the other.
     */
    private                String cdmpwd       ;//卡密码
    private                String cdmcid       ;//关联人员
    private					  String cdmowner	  ;//预绑定账号
    /**
     * The multi-account parent card marker is a String, not a boolean, so readers and writers must
     * agree on the exact text that means yes.
     */
    private               String cdmmcard     ;//是否为多帐户母卡
    /**
     * Both validity dates may be null. Nothing here keeps cdmmindate at or before cdmmaxdate, so
     * any pair the setters receive is kept.
     */
    private           Date cdmmindate   ;//有效期起始日期
    private           Date cdmmaxdate   ;//有效期截止日期
    private               String cdmname      ;//名称
    /**
     * Numeric fields are primitive double, so they are 0.0 until set and cannot be null. A stored
     * zero and a value never written read the same.
     */
    private              double  cdmjf        ;//积分
    private              double  cdmxfje      ;//消费金额
    private              double  cdmzhye1     ;//帐户余额
    private              double  cdmzhye2     ;//帐户余额2
    private              double  cdmzhye3     ;//帐户余额3
    private              double  cdmzhye4     ;//帐户余额4
    private              double  cdmzhye5     ;//帐户余额5
    private           Date cdmdate1     ;//年充值日期
    private           Date cdmdate2     ;//年消费日期
    private           Date cdmdate3     ;//年累计日期
    private           Date cdmdate4     ;//预留日期1
    private           Date cdmdate5     ;//预留日期2
    /**
     * cdmmainno is independent of cdmmcard. Setting either one neither fills nor clears the other.
     */
    private               String cdmmainno    ;//母卡号码
    private               String cdmchr1      ;//消费路数
    private               String cdmchr2      ;//存款帐户
    private               String cdmchr3      ;//密码
    private               String cdmchr4      ;//预留字段1
    private               String cdmchr5      ;//预留字段2
    private               String cdmchr6      ;//预留字段3
    private               String cdmchr7      ;//预留字段4
    private               String cdmchr8      ;//预留字段5
    private              double  cdmnum1      ;//预留数字1
    private              double  cdmnum2      ;//预留数字2
    private              double  cdmnum3      ;//预留数字3
    private              double  cdmnum4      ;//预留数字4
    private              double  cdmnum5      ;//预留数字5
    private              double  cdmnum6      ;//预留数字6
    private              double  cdmnum7      ;//预留数字7
    private              double  cdmnum8      ;//预留数字8
    private               String cdmmode      ;//消费模式
    private               String cdmissuer    ;//发卡员
    private               String cdmbank      ;//银行代码
    private               String cdmbankgrade ;//银行卡等级
    /**
     * This is kept apart from cdmjf and cdmtemppoint. Setting any one of the three changes neither
     * of the others, and negative values are accepted.
     */
    private              double  cdmpredecjf  ;//可预支的积分
    private               String cdmpartner   ;//合作伙伴名称
    private               String cdmpartnerno ;//合作伙伴代码
    private               String cdmmemo      ;//备注
    /**
     * This is a primitive long, 0 until set. Nothing in this class assigns or increments it.
     */
    private           long  cdmseqno    ;//记录序列号
    /**
     * The five permission flags are free Strings that nothing here checks. The meaning of each
     * value is decided by the code that reads them.
     */
    private               String cdmflag1     ;//允许充值标志
    private               String cdmflag2     ;//允许购物标志
    private               String cdmflag3     ;//允许积分标志
    private               String cdmflag4     ;//允许转换标志
    private               String cdmflag5     ;//允许查询标志
    private               String cdmuse       ;//本日首次交易标志
    private               String cdmlinkno    ;//关连卡号/所持卡号
    private              double cdmtemppoint ;//临时积分
    
    
	/**
	 * @return the cdmmkt
	 */
	public String getCdmmkt() {
		return cdmmkt;
	}
	/**
	 * @param cdmmkt the cdmmkt to set
	 */
	public void setCdmmkt(String cdmmkt) {
		this.cdmmkt = cdmmkt;
	}
	/**
	 * @return the cdmno
	 */
	public String getCdmno() {
		return cdmno;
	}
	/**
	 * @param cdmno the cdmno to set
	 */
	public void setCdmno(String cdmno) {
		this.cdmno = cdmno;
	}
	/**
	 * @return the cdmtype
	 */
	public String getCdmtype() {
		return cdmtype;
	}
	/**
	 * @param cdmtype the cdmtype to set
	 */
	public void setCdmtype(String cdmtype) {
		this.cdmtype = cdmtype;
	}
	/**
	 * @return the cdmstatus
	 */
	public String getCdmstatus() {
		return cdmstatus;
	}
	/**
	 * @param cdmstatus the cdmstatus to set
	 */
	public void setCdmstatus(String cdmstatus) {
		this.cdmstatus = cdmstatus;
	}
	/**
	 * @return the cdmflag
	 */
	public String getCdmflag() {
		return cdmflag;
	}
	/**
	 * @param cdmflag the cdmflag to set
	 */
	public void setCdmflag(String cdmflag) {
		this.cdmflag = cdmflag;
	}
	/**
	 * @return the cdmpwd
	 */
	public String getCdmpwd() {
		return cdmpwd;
	}
	/**
	 * @param cdmpwd the cdmpwd to set
	 */
	public void setCdmpwd(String cdmpwd) {
		this.cdmpwd = cdmpwd;
	}
	/**
	 * @return the cdmcid
	 */
	public String getCdmcid() {
		return cdmcid;
	}
	/**
	 * @param cdmcid the cdmcid to set
	 */
	public void setCdmcid(String cdmcid) {
		this.cdmcid = cdmcid;
	}
	/**
	 * @return the cdmmcard
	 */
	public String getCdmmcard() {
		return cdmmcard;
	}
	/**
	 * @param cdmmcard the cdmmcard to set
	 */
	public void setCdmmcard(String cdmmcard) {
		this.cdmmcard = cdmmcard;
	}
	/**
	 * @return the cdmmindate
	 */
	public Date getCdmmindate() {
		// This returns the held Date instance itself, so calling setTime on the result also
		// changes this card's start date. The same holds for every Date getter in this class.
		return cdmmindate;
	}
	/**
	 * @param cdmmindate the cdmmindate to set
	 */
	public void setCdmmindate(Date cdmmindate) {
		// This keeps the caller's Date instance, so later changes the caller makes to that object
		// show up in this bean. Every Date setter here behaves this way.
		this.cdmmindate = cdmmindate;
	}
	/**
	 * @return the cdmmaxdate
	 */
	public Date getCdmmaxdate() {
		return cdmmaxdate;
	}
	/**
	 * @param cdmmaxdate the cdmmaxdate to set
	 */
	public void setCdmmaxdate(Date cdmmaxdate) {
		this.cdmmaxdate = cdmmaxdate;
	}
	/**
	 * @return the cdmname
	 */
	public String getCdmname() {
		return cdmname;
	}
	/**
	 * @param cdmname the cdmname to set
	 */
	public void setCdmname(String cdmname) {
		this.cdmname = cdmname;
	}
	/**
	 * @return the cdmjf
	 */
	public double getCdmjf() {
		return cdmjf;
	}
	/**
	 * @param cdmjf the cdmjf to set
	 */
	public void setCdmjf(double cdmjf) {
		this.cdmjf = cdmjf;
	}
	/**
	 * @return the cdmxfje
	 */
	public double getCdmxfje() {
		return cdmxfje;
	}
	/**
	 * @param cdmxfje the cdmxfje to set
	 */
	public void setCdmxfje(double cdmxfje) {
		this.cdmxfje = cdmxfje;
	}
	/**
	 * @return the cdmzhye1
	 */
	public double getCdmzhye1() {
		return cdmzhye1;
	}
	/**
	 * @param cdmzhye1 the cdmzhye1 to set
	 */
	public void setCdmzhye1(double cdmzhye1) {
		this.cdmzhye1 = cdmzhye1;
	}
	/**
	 * @return the cdmzhye2
	 */
	public double getCdmzhye2() {
		return cdmzhye2;
	}
	/**
	 * @param cdmzhye2 the cdmzhye2 to set
	 */
	public void setCdmzhye2(double cdmzhye2) {
		this.cdmzhye2 = cdmzhye2;
	}
	/**
	 * @return the cdmzhye3
	 */
	public double getCdmzhye3() {
		return cdmzhye3;
	}
	/**
	 * @param cdmzhye3 the cdmzhye3 to set
	 */
	public void setCdmzhye3(double cdmzhye3) {
		this.cdmzhye3 = cdmzhye3;
	}
	/**
	 * @return the cdmzhye4
	 */
	public double getCdmzhye4() {
		return cdmzhye4;
	}
	/**
	 * @param cdmzhye4 the cdmzhye4 to set
	 */
	public void setCdmzhye4(double cdmzhye4) {
		this.cdmzhye4 = cdmzhye4;
	}
	/**
	 * @return the cdmzhye5
	 */
	public double getCdmzhye5() {
		return cdmzhye5;
	}
	/**
	 * @param cdmzhye5 the cdmzhye5 to set
	 */
	public void setCdmzhye5(double cdmzhye5) {
		this.cdmzhye5 = cdmzhye5;
	}
	/**
	 * @return the cdmdate1
	 */
	public Date getCdmdate1() {
		return cdmdate1;
	}
	/**
	 * @param cdmdate1 the cdmdate1 to set
	 */
	public void setCdmdate1(Date cdmdate1) {
		this.cdmdate1 = cdmdate1;
	}
	/**
	 * @return the cdmdate2
	 */
	public Date getCdmdate2() {
		return cdmdate2;
	}
	/**
	 * @param cdmdate2 the cdmdate2 to set
	 */
	public void setCdmdate2(Date cdmdate2) {
		this.cdmdate2 = cdmdate2;
	}
	/**
	 * @return the cdmdate3
	 */
	public Date getCdmdate3() {
		return cdmdate3;
	}
	/**
	 * @param cdmdate3 the cdmdate3 to set
	 */
	public void setCdmdate3(Date cdmdate3) {
		this.cdmdate3 = cdmdate3;
	}
	/**
	 * @return the cdmdate4
	 */
	public Date getCdmdate4() {
		return cdmdate4;
	}
	/**
	 * @param cdmdate4 the cdmdate4 to set
	 */
	public void setCdmdate4(Date cdmdate4) {
		this.cdmdate4 = cdmdate4;
	}
	/**
	 * @return the cdmdate5
	 */
	public Date getCdmdate5() {
		return cdmdate5;
	}
	/**
	 * @param cdmdate5 the cdmdate5 to set
	 */
	public void setCdmdate5(Date cdmdate5) {
		this.cdmdate5 = cdmdate5;
	}
	/**
	 * @return the cdmmainno
	 */
	public String getCdmmainno() {
		return cdmmainno;
	}
	/**
	 * @param cdmmainno the cdmmainno to set
	 */
	public void setCdmmainno(String cdmmainno) {
		this.cdmmainno = cdmmainno;
	}
	/**
	 * @return the cdmchr1
	 */
	public String getCdmchr1() {
		return cdmchr1;
	}
	/**
	 * @param cdmchr1 the cdmchr1 to set
	 */
	public void setCdmchr1(String cdmchr1) {
		this.cdmchr1 = cdmchr1;
	}
	/**
	 * @return the cdmchr2
	 */
	public String getCdmchr2() {
		return cdmchr2;
	}
	/**
	 * @param cdmchr2 the cdmchr2 to set
	 */
	public void setCdmchr2(String cdmchr2) {
		this.cdmchr2 = cdmchr2;
	}
	/**
	 * @return the cdmchr3
	 */
	public String getCdmchr3() {
		return cdmchr3;
	}
	/**
	 * @param cdmchr3 the cdmchr3 to set
	 */
	public void setCdmchr3(String cdmchr3) {
		this.cdmchr3 = cdmchr3;
	}
	/**
	 * @return the cdmchr4
	 */
	public String getCdmchr4() {
		return cdmchr4;
	}
	/**
	 * @param cdmchr4 the cdmchr4 to set
	 */
	public void setCdmchr4(String cdmchr4) {
		this.cdmchr4 = cdmchr4;
	}
	/**
	 * @return the cdmchr5
	 */
	public String getCdmchr5() {
		return cdmchr5;
	}
	/**
	 * @param cdmchr5 the cdmchr5 to set
	 */
	public void setCdmchr5(String cdmchr5) {
		this.cdmchr5 = cdmchr5;
	}
	/**
	 * @return the cdmchr6
	 */
	public String getCdmchr6() {
		return cdmchr6;
	}
	/**
	 * @param cdmchr6 the cdmchr6 to set
	 */
	public void setCdmchr6(String cdmchr6) {
		this.cdmchr6 = cdmchr6;
	}
	/**
	 * @return the cdmchr7
	 */
	public String getCdmchr7() {
		return cdmchr7;
	}
	/**
	 * @param cdmchr7 the cdmchr7 to set
	 */
	public void setCdmchr7(String cdmchr7) {
		this.cdmchr7 = cdmchr7;
	}
	/**
	 * @return the cdmchr8
	 */
	public String getCdmchr8() {
		return cdmchr8;
	}
	/**
	 * @param cdmchr8 the cdmchr8 to set
	 */
	public void setCdmchr8(String cdmchr8) {
		this.cdmchr8 = cdmchr8;
	}
	/**
	 * @return the cdmnum1
	 */
	public double getCdmnum1() {
		return cdmnum1;
	}
	/**
	 * @param cdmnum1 the cdmnum1 to set
	 */
	public void setCdmnum1(double cdmnum1) {
		this.cdmnum1 = cdmnum1;
	}
	/**
	 * @return the cdmnum2
	 */
	public double getCdmnum2() {
		return cdmnum2;
	}
	/**
	 * @param cdmnum2 the cdmnum2 to set
	 */
	public void setCdmnum2(double cdmnum2) {
		this.cdmnum2 = cdmnum2;
	}
	/**
	 * @return the cdmnum3
	 */
	public double getCdmnum3() {
		return cdmnum3;
	}
	/**
	 * @param cdmnum3 the cdmnum3 to set
	 */
	public void setCdmnum3(double cdmnum3) {
		this.cdmnum3 = cdmnum3;
	}
	/**
	 * @return the cdmnum4
	 */
	public double getCdmnum4() {
		return cdmnum4;
	}
	/**
	 * @param cdmnum4 the cdmnum4 to set
	 */
	public void setCdmnum4(double cdmnum4) {
		this.cdmnum4 = cdmnum4;
	}
	/**
	 * @return the cdmnum5
	 */
	public double getCdmnum5() {
		return cdmnum5;
	}
	/**
	 * @param cdmnum5 the cdmnum5 to set
	 */
	public void setCdmnum5(double cdmnum5) {
		this.cdmnum5 = cdmnum5;
	}
	/**
	 * @return the cdmnum6
	 */
	public double getCdmnum6() {
		return cdmnum6;
	}
	/**
	 * @param cdmnum6 the cdmnum6 to set
	 */
	public void setCdmnum6(double cdmnum6) {
		this.cdmnum6 = cdmnum6;
	}
	/**
	 * @return the cdmnum7
	 */
	public double getCdmnum7() {
		return cdmnum7;
	}
	/**
	 * @param cdmnum7 the cdmnum7 to set
	 */
	public void setCdmnum7(double cdmnum7) {
		this.cdmnum7 = cdmnum7;
	}
	/**
	 * @return the cdmnum8
	 */
	public double getCdmnum8() {
		return cdmnum8;
	}
	/**
	 * @param cdmnum8 the cdmnum8 to set
	 */
	public void setCdmnum8(double cdmnum8) {
		this.cdmnum8 = cdmnum8;
	}
	/**
	 * @return the cdmmode
	 */
	public String getCdmmode() {
		return cdmmode;
	}
	/**
	 * @param cdmmode the cdmmode to set
	 */
	public void setCdmmode(String cdmmode) {
		this.cdmmode = cdmmode;
	}
	/**
	 * @return the cdmissuer
	 */
	public String getCdmissuer() {
		return cdmissuer;
	}
	/**
	 * @param cdmissuer the cdmissuer to set
	 */
	public void setCdmissuer(String cdmissuer) {
		this.cdmissuer = cdmissuer;
	}
	/**
	 * @return the cdmbank
	 */
	public String getCdmbank() {
		return cdmbank;
	}
	/**
	 * @param cdmbank the cdmbank to set
	 */
	public void setCdmbank(String cdmbank) {
		this.cdmbank = cdmbank;
	}
	/**
	 * @return the cdmbankgrade
	 */
	public String getCdmbankgrade() {
		return cdmbankgrade;
	}
	/**
	 * @param cdmbankgrade the cdmbankgrade to set
	 */
	public void setCdmbankgrade(String cdmbankgrade) {
		this.cdmbankgrade = cdmbankgrade;
	}
	/**
	 * @return the cdmpredecjf
	 */
	public double getCdmpredecjf() {
		return cdmpredecjf;
	}
	/**
	 * @param cdmpredecjf the cdmpredecjf to set
	 */
	public void setCdmpredecjf(double cdmpredecjf) {
		this.cdmpredecjf = cdmpredecjf;
	}
	/**
	 * @return the cdmpartner
	 */
	public String getCdmpartner() {
		return cdmpartner;
	}
	/**
	 * @param cdmpartner the cdmpartner to set
	 */
	public void setCdmpartner(String cdmpartner) {
		this.cdmpartner = cdmpartner;
	}
	/**
	 * @return the cdmpartnerno
	 */
	public String getCdmpartnerno() {
		return cdmpartnerno;
	}
	/**
	 * @param cdmpartnerno the cdmpartnerno to set
	 */
	public void setCdmpartnerno(String cdmpartnerno) {
		this.cdmpartnerno = cdmpartnerno;
	}
	/**
	 * @return the cdmmemo
	 */
	public String getCdmmemo() {
		return cdmmemo;
	}
	/**
	 * @param cdmmemo the cdmmemo to set
	 */
	public void setCdmmemo(String cdmmemo) {
		this.cdmmemo = cdmmemo;
	}
	/**
	 * @return the cdmseqno
	 */
	public long getCdmseqno() {
		return cdmseqno;
	}
	/**
	 * @param cdmseqno the cdmseqno to set
	 */
	public void setCdmseqno(long cdmseqno) {
		this.cdmseqno = cdmseqno;
	}
	/**
	 * @return the cdmflag1
	 */
	public String getCdmflag1() {
		return cdmflag1;
	}
	/**
	 * @param cdmflag1 the cdmflag1 to set
	 */
	public void setCdmflag1(String cdmflag1) {
		this.cdmflag1 = cdmflag1;
	}
	/**
	 * @return the cdmflag2
	 */
	public String getCdmflag2() {
		return cdmflag2;
	}
	/**
	 * @param cdmflag2 the cdmflag2 to set
	 */
	public void setCdmflag2(String cdmflag2) {
		this.cdmflag2 = cdmflag2;
	}
	/**
	 * @return the cdmflag3
	 */
	public String getCdmflag3() {
		return cdmflag3;
	}
	/**
	 * @param cdmflag3 the cdmflag3 to set
	 */
	public void setCdmflag3(String cdmflag3) {
		this.cdmflag3 = cdmflag3;
	}
	/**
	 * @return the cdmflag4
	 */
	public String getCdmflag4() {
		return cdmflag4;
	}
	/**
	 * @param cdmflag4 the cdmflag4 to set
	 */
	public void setCdmflag4(String cdmflag4) {
		this.cdmflag4 = cdmflag4;
	}
	/**
	 * @return the cdmflag5
	 */
	public String getCdmflag5() {
		return cdmflag5;
	}
	/**
	 * @param cdmflag5 the cdmflag5 to set
	 */
	public void setCdmflag5(String cdmflag5) {
		this.cdmflag5 = cdmflag5;
	}
	/**
	 * @return the cdmuse
	 */
	public String getCdmuse() {
		return cdmuse;
	}
	/**
	 * @param cdmuse the cdmuse to set
	 */
	public void setCdmuse(String cdmuse) {
		this.cdmuse = cdmuse;
	}
	/**
	 * @return the cdmlinkno
	 */
	public String getCdmlinkno() {
		return cdmlinkno;
	}
	/**
	 * @param cdmlinkno the cdmlinkno to set
	 */
	public void setCdmlinkno(String cdmlinkno) {
		this.cdmlinkno = cdmlinkno;
	}
	/**
	 * @return the cdmtemppoint
	 */
	public double getCdmtemppoint() {
		return cdmtemppoint;
	}
	/**
	 * @param cdmtemppoint the cdmtemppoint to set
	 */
	public void setCdmtemppoint(double cdmtemppoint) {
		this.cdmtemppoint = cdmtemppoint;
	}
	/**
	 * @return the cdmowner
	 */
	public String getCdmowner() {
		return cdmowner;
	}
	/**
	 * @param cdmowner the cdmowner to set
	 */
	public void setCdmowner(String cdmowner) {
		this.cdmowner = cdmowner;
	}

}
