/*
 * Pairs an attachment's numeric id with its path string.
 */
package com.ixtalix.healthCarePlatform.model;

/**
 * 咨询记录的附件（图片或语音）
 */
public class MPicture {
    public int id;
    public String path;
}
