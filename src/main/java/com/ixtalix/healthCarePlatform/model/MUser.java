/*
 * Fills a user from a JSON object in which every key is optional: absent or JSON-null keys become
 * null fields through str. The same constructor serves the verification-code reply, where most
 * fields stay null.
 */
package com.ixtalix.healthCarePlatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息，或获取验证码的结果
 */
public class MUser {
    public String userId;
    public String securityCode;
    public String realName;
    public String idPatientArchive;
    public String idCard;
    public String mobile;
    public String address;
    public String addressCode;

    public MUser(JSONObject json) throws JSONException {
        userId = str(json, "userId");
        securityCode = str(json, "securityCode");
        // The JSON keys differ from the field names here and below: realname, postalAddress and
        // postCode.
        realName = str(json, "realname");
        idPatientArchive = str(json, "idPatientArchive");
        idCard = str(json, "idCard");
        mobile = str(json, "mobile");
        address = str(json, "postalAddress");
        addressCode = str(json, "postCode");
    }

    private static String str(JSONObject json, String key) throws JSONException {
        // isNull is true for absent keys and JSON null, so getString only runs on a present value.
        return json.isNull(key) ? null : json.getString(key);
    }
}
