package com.qualatec.thrift.cloudcampus;

/**
 * Numbering starts at 1, so 0 is not a plugin type. Values differ from the similarly named
 * MessageType ones: PluginType_Curriculum is 8, while MsgType_Curriculum is 14.
 */
public enum PluginType implements org.apache.thrift.TEnum {
  PluginType_Homework(1),
  PluginType_BehaveReport(2),
  PluginType_ScoreReport(3),
  PluginType_Notice(4),
  PluginType_SchoolNotice(5),
  PluginType_HomeworkCount(6),
  PluginType_BehaveReportCount(7),
  PluginType_Curriculum(8),
  PluginType_Num(9);

  private final int value;

  private PluginType(int value) {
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
  public static PluginType findByValue(int value) { 
    // findByValue(0) returns null, as do values above 9.
    switch (value) {
      case 1:
        return PluginType_Homework;
      case 2:
        return PluginType_BehaveReport;
      case 3:
        return PluginType_ScoreReport;
      case 4:
        return PluginType_Notice;
      case 5:
        return PluginType_SchoolNotice;
      case 6:
        return PluginType_HomeworkCount;
      case 7:
        return PluginType_BehaveReportCount;
      case 8:
        return PluginType_Curriculum;
      case 9:
        return PluginType_Num;
      default:
        return null;
    }
  }
}
