/*
 * Maps message categories to the integers Thrift sends on the wire and back. The codes run from 0
 * to 15 with 8 unused.
 */
package com.qualatec.thrift.cloudcampus;

public enum MessageType implements org.apache.thrift.TEnum {
  MsgType_All(0),
  MsgType_Homework(1),
  MsgType_BehaveReport(2),
  MsgType_ScoreReport(3),
  MsgType_Notice(4),
  MsgType_NewFeed(5),
  MsgType_MyFeed(6),
  MsgType_GroupChat(7),
  /**
   * The code jumps from 7 to 9 here, so no constant holds 8.
   */
  MsgType_Config(9),
  MsgType_SchoolNotice(10),
  MsgType_HomeworkCount(11),
  MsgType_BehaveReportCount(12),
  MsgType_General(13),
  MsgType_Curriculum(14),
  /**
   * MsgType_Num has the highest value, 15, but its ordinal is 14 because 8 is skipped, so value
   * and ordinal differ for every constant from MsgType_Config onward.
   */
  MsgType_Num(15);

  private final int value;

  private MessageType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Find the enum value by its integer value.
   * @return null if the value is not found.
   */
  public static MessageType findByValue(int value) { 
    // An unknown code, including the unused 8 or anything above 15, returns null instead of
    // throwing, so decoded fields may hold null.
    switch (value) {
      case 0:
        return MsgType_All;
      case 1:
        return MsgType_Homework;
      case 2:
        return MsgType_BehaveReport;
      case 3:
        return MsgType_ScoreReport;
      case 4:
        return MsgType_Notice;
      case 5:
        return MsgType_NewFeed;
      case 6:
        return MsgType_MyFeed;
      case 7:
        return MsgType_GroupChat;
      case 9:
        return MsgType_Config;
      case 10:
        return MsgType_SchoolNotice;
      case 11:
        return MsgType_HomeworkCount;
      case 12:
        return MsgType_BehaveReportCount;
      case 13:
        return MsgType_General;
      case 14:
        return MsgType_Curriculum;
      case 15:
        return MsgType_Num;
      default:
        return null;
    }
  }
}
