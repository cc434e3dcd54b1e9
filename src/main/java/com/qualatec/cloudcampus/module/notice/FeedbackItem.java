/*
 * Plain mutable holder with public fields and no logic.
 */
package com.qualatec.cloudcampus.module.notice;

/**
 * 回执列表的一行：姓名（或分组标题）、是否已读、是否已确认
 */
public class FeedbackItem {
    public String text;
    public boolean viewed;
    public boolean confirmed;
}
