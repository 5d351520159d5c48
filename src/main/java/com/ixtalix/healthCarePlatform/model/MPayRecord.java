/*
 * Holds one membership payment record: order number, month count, price and paid time, all as
 * strings.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 会员缴费记录
 */
public class MPayRecord {
    public String orderNumber;
    public String month;
    public String price;
    public String paidTime;
}
