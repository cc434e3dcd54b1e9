package com.qualatec.thrift.cloudcampus;

/**
 * Dean is 1 and Common is 0. findByValue gives null for any other number, so decoded values need a
 * null check.
 */
public enum DeanRole implements org.apache.thrift.TEnum {
  Common(0),
  Dean(1);

  private final int value;

  private DeanRole(int value) {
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
  public static DeanRole findByValue(int value) { 
    switch (value) {
      case 0:
        return Common;
      case 1:
        return Dean;
      default:
        return null;
    }
  }
}
