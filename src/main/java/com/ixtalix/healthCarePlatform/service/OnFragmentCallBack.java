package com.ixtalix.healthCarePlatform.service;

/**
 * 宿主 Activity 实现，供 Fragment 回调
 */
public interface OnFragmentCallBack {
}
