package com.qualatec.thrift.cloudcampus;

/**
 * 0 is Common and 1 is Leader. Anything else decodes to null.
 */
public enum LeaderRole implements org.apache.thrift.TEnum {
  Common(0),
  Leader(1);

  private final int value;

  private LeaderRole(int value) {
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
  public static LeaderRole findByValue(int value) { 
    switch (value) {
      case 0:
        return Common;
      case 1:
        return Leader;
      default:
        return null;
    }
  }
}
