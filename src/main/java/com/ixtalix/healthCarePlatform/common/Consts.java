package com.ixtalix.healthCarePlatform.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户等全局数据，登录时填入，userId 为 null 表示未登录
 */
public class Consts {
	public static String userId;
	public static String token;
	public static String phone;
	public static String realName;
	/** 1 女，2 男 */
	public static int sex;
	/** 0 未认证，1 已认证 */
	public static int authenticationFlag;
	public static int userKind;
	public static String idPatientArchive;

	public static String hospitalCode;
	public static int hospitalId;
	public static String hospitalName;
	public static String hospitalUrl;

	/** 目标步数 */
	public static int MAX_STEP = 7000;

	/** 定位结果，负数表示还未定位 */
	public static double latitude = -1;
	public static double longitude = -1;

	public static int screenWidth;
	public static int screenHeight;

	/** 示例报告的 id */
	public static List<Integer> demoIds = new ArrayList<Integer>();
}
