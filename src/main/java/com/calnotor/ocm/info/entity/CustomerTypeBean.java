/*
 * Spring Data MongoDB maps each instance to one document in the "custtype" collection, each field
 * below stored under a key equal to its Java name, so renaming a field changes the stored key and
 * hides values already saved under the old one. The class holds only state: every field is a
 * String, even those that carry numbers, counts, rates or flags. The accessors read and write the
 * fields with no check or conversion. Any parsing, range checking or defaulting therefore happens
 * in callers, and values read back keep the text form they were saved in. Fields declared in
 * AbstractEntityBean are persisted along with these.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * FMybatisTemplate stores these beans in the "custtype" table that the collection names. Changing
 * the name sends reads and writes to a different table and leaves existing rows behind.
 */
@Document(collection = "custtype")
public class CustomerTypeBean extends AbstractEntityBean {

    private String ctcode;                 //客户类型代码
    private String ctname;                //客户类型名称
    /**
     * The prefix and the tail characters are free text; nothing here limits their length or
     * content, so an empty string is stored as it is.
     */
    private String ctprestr;                //客户卡号前缀
    private String ctlaststr;                //客户号连续用尾字符
    /**
     * The start and end of the card range are strings, so comparing them as text follows character
     * order, not number order: "900" sorts after "1000" unless both are padded to the same length.
     */
    private String ctstartno;                 //主卡开始发卡号
    private String ctendno;                   //主卡截至发卡号
    /**
     * The length, the month count and the rate below are also text; a caller must parse them, and
     * a non-numeric value such as "" fails only at that parse, not when it is set or saved.
     */
    private String ctchklen;                   //主卡校验长度
    /**
     * The yes/no flags (this one and ctisfl) are strings, so their allowed values are whatever
     * callers write, and tests on them should use equals, since == compares string identity.
     */
    private String ctispwd;                 //是否需要密码
    private String ctvalidmon;                  //有效期月份
    private String ctjfrate;                   //积分比例
    private String ctisfl;                     //是否复联
    /**
     * setCtfljs accepts any string, so a value outside the three listed codes is stored unchanged
     * and left for the reader to reject.
     */
    private String ctfljs;                 //副卡计算方法,0-协商折率，单笔核减，1-协商折率，累计核减，2-主卡金额核减
    /**
     * Stored as text like the rate; whether it holds a fraction or a percentage is not fixed by
     * this class.
     */
    private String ctzkl;                   //协商折扣
    /**
     * The twenty character slots and the fifteen numeric slots that follow have no meaning inside
     * this class; what each holds is set by whatever code reads and writes them.
     */
    private String ctchr1;                  //自定义字符型字段1
    private String ctchr2;                //自定义字符型字段2
    private String ctchr3;                //自定义字符型字段3
    private String ctchr4;                 //自定义字符型字段4
    private String ctchr5;                 //自定义字符型字段5
    private String ctchr6;                   //自定义字符型字段6
    private String ctchr7;                    //自定义字符型字段7
    private String ctchr8;                    //自定义字符型字段8
    private String ctchr9;                    //自定义字符型字段9
    private String ctchr10;                   //自定义字符型字段10
    private String ctchr11;                  //自定义字符型字段11
    private String ctchr12;                  //自定义字符型字段12
    private String ctchr13;                  //自定义字符型字段13
    private String ctchr14;                  //自定义字符型字段14
    private String ctchr15;                  //自定义字符型字段15
    private String ctchr16;                  //自定义字符型字段16
    private String ctchr17;                  //自定义字符型字段17
    private String ctchr18;                 //自定义字符型字段18
    private String ctchr19;                  //自定义字符型字段19
    private String ctchr20;                  //自定义字符型字段20
    /**
     * Despite the numeric role these slots are Strings, so MongoDB stores them as strings: a query
     * that sorts or range-matches on them compares text, putting "10" before "9".
     */
    private String ctnum1;                  //自定义数字型字段1
    private String ctnum2;                  //自定义数字型字段2
    private String ctnum3;                  //自定义数字型字段3
    private String ctnum4;                  //自定义数字型字段4
    private String ctnum5;                  //自定义数字型字段5
    private String ctnum6;                  //自定义数字型字段6
    private String ctnum7;                  //自定义数字型字段7
    private String ctnum8;                  //自定义数字型字段8
    private String ctnum9;                 //自定义数字型字段9
    private String ctnum10;                 //自定义数字型字段10
    private String ctnum11;                 //自定义数字型字段11
    private String ctnum12;                 //自定义数字型字段12
    private String ctnum13;                 //自定义数字型字段13
    private String ctnum14;                 //自定义数字型字段14
    private String ctnum15;                 //自定义数字型字段15

    /**
     * Returns the stored reference, which is null when the field was never set or when a loaded
     * document had no such key.
     */
    public String getCtcode() {
        return ctcode;
    }

    /**
     * Stores the argument as given; null is accepted, and by default Spring Data MongoDB leaves
     * null fields out of the saved document.
     */
    public void setCtcode(String ctcode) {
        this.ctcode = ctcode;
    }

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public String getCtprestr() {
        return ctprestr;
    }

    public void setCtprestr(String ctprestr) {
        this.ctprestr = ctprestr;
    }

    public String getCtlaststr() {
        return ctlaststr;
    }

    public void setCtlaststr(String ctlaststr) {
        this.ctlaststr = ctlaststr;
    }

    public String getCtstartno() {
        return ctstartno;
    }

    public void setCtstartno(String ctstartno) {
        this.ctstartno = ctstartno;
    }

    public String getCtendno() {
        return ctendno;
    }

    public void setCtendno(String ctendno) {
        this.ctendno = ctendno;
    }

    public String getCtchklen() {
        return ctchklen;
    }

    public void setCtchklen(String ctchklen) {
        this.ctchklen = ctchklen;
    }

    public String getCtispwd() {
        return ctispwd;
    }

    public void setCtispwd(String ctispwd) {
        this.ctispwd = ctispwd;
    }

    public String getCtvalidmon() {
        return ctvalidmon;
    }

    public void setCtvalidmon(String ctvalidmon) {
        this.ctvalidmon = ctvalidmon;
    }

    public String getCtjfrate() {
        return ctjfrate;
    }

    public void setCtjfrate(String ctjfrate) {
        this.ctjfrate = ctjfrate;
    }

    public String getCtisfl() {
        return ctisfl;
    }

    public void setCtisfl(String ctisfl) {
        this.ctisfl = ctisfl;
    }

    public String getCtfljs() {
        return ctfljs;
    }

    /**
     * No check against the codes listed on the field; any string, including null, is kept.
     */
    public void setCtfljs(String ctfljs) {
        this.ctfljs = ctfljs;
    }

    public String getCtzkl() {
        return ctzkl;
    }

    public void setCtzkl(String ctzkl) {
        this.ctzkl = ctzkl;
    }

    public String getCtchr1() {
        return ctchr1;
    }

    public void setCtchr1(String ctchr1) {
        this.ctchr1 = ctchr1;
    }

    public String getCtchr2() {
        return ctchr2;
    }

    public void setCtchr2(String ctchr2) {
        this.ctchr2 = ctchr2;
    }

    public String getCtchr3() {
        return ctchr3;
    }

    public void setCtchr3(String ctchr3) {
        this.ctchr3 = ctchr3;
    }

    public String getCtchr4() {
        return ctchr4;
    }

    public void setCtchr4(String ctchr4) {
        this.ctchr4 = ctchr4;
    }

    public String getCtchr5() {
        return ctchr5;
    }

    public void setCtchr5(String ctchr5) {
        this.ctchr5 = ctchr5;
    }

    public String getCtchr6() {
        return ctchr6;
    }

    public void setCtchr6(String ctchr6) {
        this.ctchr6 = ctchr6;
    }

    public String getCtchr7() {
        return ctchr7;
    }

    public void setCtchr7(String ctchr7) {
        this.ctchr7 = ctchr7;
    }

    public String getCtchr8() {
        return ctchr8;
    }

    public void setCtchr8(String ctchr8) {
        this.ctchr8 = ctchr8;
    }

    public String getCtchr9() {
        return ctchr9;
    }

    public void setCtchr9(String ctchr9) {
        this.ctchr9 = ctchr9;
    }

    public String getCtchr10() {
        return ctchr10;
    }

    public void setCtchr10(String ctchr10) {
        this.ctchr10 = ctchr10;
    }

    public String getCtchr11() {
        return ctchr11;
    }

    public void setCtchr11(String ctchr11) {
        this.ctchr11 = ctchr11;
    }

    public String getCtchr12() {
        return ctchr12;
    }

    public void setCtchr12(String ctchr12) {
        this.ctchr12 = ctchr12;
    }

    public String getCtchr13() {
        return ctchr13;
    }

    public void setCtchr13(String ctchr13) {
        this.ctchr13 = ctchr13;
    }

    public String getCtchr14() {
        return ctchr14;
    }

    public void setCtchr14(String ctchr14) {
        this.ctchr14 = ctchr14;
    }

    public String getCtchr15() {
        return ctchr15;
    }

    public void setCtchr15(String ctchr15) {
        this.ctchr15 = ctchr15;
    }

    public String getCtchr16() {
        return ctchr16;
    }

    public void setCtchr16(String ctchr16) {
        this.ctchr16 = ctchr16;
    }

    public String getCtchr17() {
        return ctchr17;
    }

    public void setCtchr17(String ctchr17) {
        this.ctchr17 = ctchr17;
    }

    public String getCtchr18() {
        return ctchr18;
    }

    public void setCtchr18(String ctchr18) {
        this.ctchr18 = ctchr18;
    }

    public String getCtchr19() {
        return ctchr19;
    }

    public void setCtchr19(String ctchr19) {
        this.ctchr19 = ctchr19;
    }

    public String getCtchr20() {
        return ctchr20;
    }

    public void setCtchr20(String ctchr20) {
        this.ctchr20 = ctchr20;
    }

    /**
     * Returns text; a caller doing arithmetic must parse it and handle null and non-numeric values
     * itself.
     */
    public String getCtnum1() {
        return ctnum1;
    }

    public void setCtnum1(String ctnum1) {
        this.ctnum1 = ctnum1;
    }

    public String getCtnum2() {
        return ctnum2;
    }

    public void setCtnum2(String ctnum2) {
        this.ctnum2 = ctnum2;
    }

    public String getCtnum3() {
        return ctnum3;
    }

    public void setCtnum3(String ctnum3) {
        this.ctnum3 = ctnum3;
    }

    public String getCtnum4() {
        return ctnum4;
    }

    public void setCtnum4(String ctnum4) {
        this.ctnum4 = ctnum4;
    }

    public String getCtnum5() {
        return ctnum5;
    }

    public void setCtnum5(String ctnum5) {
        this.ctnum5 = ctnum5;
    }

    public String getCtnum6() {
        return ctnum6;
    }

    public void setCtnum6(String ctnum6) {
        this.ctnum6 = ctnum6;
    }

    public String getCtnum7() {
        return ctnum7;
    }

    public void setCtnum7(String ctnum7) {
        this.ctnum7 = ctnum7;
    }

    public String getCtnum8() {
        return ctnum8;
    }

    public void setCtnum8(String ctnum8) {
        this.ctnum8 = ctnum8;
    }

    public String getCtnum9() {
        return ctnum9;
    }

    public void setCtnum9(String ctnum9) {
        this.ctnum9 = ctnum9;
    }

    public String getCtnum10() {
        return ctnum10;
    }

    public void setCtnum10(String ctnum10) {
        this.ctnum10 = ctnum10;
    }

    public String getCtnum11() {
        return ctnum11;
    }

    public void setCtnum11(String ctnum11) {
        this.ctnum11 = ctnum11;
    }

    public String getCtnum12() {
        return ctnum12;
    }

    public void setCtnum12(String ctnum12) {
        this.ctnum12 = ctnum12;
    }

    public String getCtnum13() {
        return ctnum13;
    }

    public void setCtnum13(String ctnum13) {
        this.ctnum13 = ctnum13;
    }

    public String getCtnum14() {
        return ctnum14;
    }

    public void setCtnum14(String ctnum14) {
        this.ctnum14 = ctnum14;
    }

    public String getCtnum15() {
        return ctnum15;
    }

    /**
     * Like the other setters it does no trimming, so " 5" and "5" are stored as different values.
     */
    public void setCtnum15(String ctnum15) {
        this.ctnum15 = ctnum15;
    }
}
