/*
 * Plain holder used both as a package list row and as appointment details; which fields are set
 * depends on where it was filled.
 */
package com.ixtalix.healthCarePlatform.model;

import java.util.List;

/**
 * 体检套餐（列表行）及预约详情
 */
public class MAppointment {
    // 套餐列表
    public String id;
    public String name;
    public String price;
    public String sex;
    public String addrId;
    public String hospitalName;
    public String hospitalAddr;
    public String whType;
    /** "临时套餐" 或其他 */
    public String isTemp;
    public String packageNum;

    // 预约详情
    public String addr;
    public String examDate;
    public String orderNumber;
    public String totalPrice;
    public String alipayNumber;
    public String paidTime;
    public String idCard;
    public String realname;
    public String idPatient;
    public String coordinate;
    public String patientCard;
    public String barCode;
    public int isAnswered;
    public int isAddedPaid;
    /**
     * Departments, each with its own examination items.
     */
    public List<MAppointmentDetail> rows;
}
