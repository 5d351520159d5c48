/*
 * Holds one membership plan: month count, price and original price as strings, plus a UI checked
 * flag.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 会员套餐
 */
public class MemberGrade {
    public int id;
    public String month;
    public String price;
    public String originalPrice;
    /** 界面选中状态 */
    public boolean isChecked;
}
