package com.qualatec.thrift.cloudcampus;

/**
 * Common is 0 and Committee is 1. Any other received number decodes to null rather than defaulting
 * to Common.
 */
public enum CommitteeRole implements org.apache.thrift.TEnum {
  Common(0),
  Committee(1);

  private final int value;

  private CommitteeRole(int value) {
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
  public static CommitteeRole findByValue(int value) { 
    switch (value) {
      case 0:
        return Common;
      case 1:
        return Committee;
      default:
        return null;
    }
  }
}
