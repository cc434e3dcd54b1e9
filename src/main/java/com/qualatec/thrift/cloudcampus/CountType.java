package com.qualatec.thrift.cloudcampus;

/**
 * Wire numbers run 0 to 3. CountType_Null is a real constant with value 0, distinct from the null
 * that findByValue returns.
 */
public enum CountType implements org.apache.thrift.TEnum {
  CountType_Null(0),
  CountType_Dot(1),
  CountType_Num(2),
  CountType_Text(3);

  private final int value;

  private CountType(int value) {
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
  public static CountType findByValue(int value) { 
    // Any number below 0 or above 3 maps to null.
    switch (value) {
      case 0:
        return CountType_Null;
      case 1:
        return CountType_Dot;
      case 2:
        return CountType_Num;
      case 3:
        return CountType_Text;
      default:
        return null;
    }
  }
}
