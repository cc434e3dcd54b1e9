package com.qualatec.thrift.cloudcampus;

/**
 * Only two codes exist, 0 and 1. findByValue returns null for every other number, including
 * negatives.
 */
public enum ConfirmType implements org.apache.thrift.TEnum {
  Confirm(0),
  NoticeChecked(1);

  private final int value;

  private ConfirmType(int value) {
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
  public static ConfirmType findByValue(int value) { 
    switch (value) {
      case 0:
        return Confirm;
      case 1:
        return NoticeChecked;
      default:
        return null;
    }
  }
}
