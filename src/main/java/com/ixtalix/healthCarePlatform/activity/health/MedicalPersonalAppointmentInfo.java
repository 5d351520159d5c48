/*
 * Runs the parent's booking flow, but opens the questionnaire with TYPE_PERSONAL and shares its
 * item list through its own static field.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;

import java.util.List;

/**
 * 个人预约：与套餐预约相同的流程，问卷类型为个人体检，加项列表单独保存
 */
public class MedicalPersonalAppointmentInfo extends MedicalAppointmentInfo {

    public static List<MAppointentDetailItem> mCanDeleteItemList;

    public MedicalPersonalAppointmentInfo() {
        mQuestionType = HealthyQuestionNew.TYPE_PERSONAL;
    }

    @Override
    protected void setCanDeleteItemList(List<MAppointentDetailItem> list) {
        mCanDeleteItemList = list;
    }
}
