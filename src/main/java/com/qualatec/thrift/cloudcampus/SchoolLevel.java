package com.qualatec.thrift.cloudcampus;

/**
 * Levels start at 1, so findByValue(0) returns null. PriAndMid, MidAndHigh and All are their own
 * codes, not bit combinations: 1|2 is 3, which is JuniorHigh.
 */
public enum SchoolLevel implements org.apache.thrift.TEnum {
  Primary(1),
  JuniorMiddle(2),
  JuniorHigh(3),
  PriAndMid(4),
  MidAndHigh(5),
  All(6);

  private final int value;

  private SchoolLevel(int value) {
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
  public static SchoolLevel findByValue(int value) { 
    switch (value) {
      case 1:
        return Primary;
      case 2:
        return JuniorMiddle;
      case 3:
        return JuniorHigh;
      case 4:
        return PriAndMid;
      case 5:
        return MidAndHigh;
      case 6:
        return All;
      default:
        return null;
    }
  }
}
