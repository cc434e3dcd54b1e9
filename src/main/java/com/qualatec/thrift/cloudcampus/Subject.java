package com.qualatec.thrift.cloudcampus;

/**
 * Unknown (0) is a valid constant. An unmapped number gives null from findByValue, not Unknown.
 */
public enum Subject implements org.apache.thrift.TEnum {
  Unknown(0),
  Chinese(1),
  Math(2),
  English(3);

  private final int value;

  private Subject(int value) {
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
  public static Subject findByValue(int value) { 
    switch (value) {
      case 0:
        return Unknown;
      case 1:
        return Chinese;
      case 2:
        return Math;
      case 3:
        return English;
      default:
        return null;
    }
  }
}
