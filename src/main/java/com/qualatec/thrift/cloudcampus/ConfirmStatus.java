package com.qualatec.thrift.cloudcampus;

/**
 * Values 0 to 4 are the wire form, and None (0) is a real status.
 */
public enum ConfirmStatus implements org.apache.thrift.TEnum {
  None(0),
  NeedComfirm(1),
  Finished(2),
  Check(3),
  AllComfirmed(4);

  private final int value;

  private ConfirmStatus(int value) {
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
  public static ConfirmStatus findByValue(int value) { 
    // Any other number returns null.
    switch (value) {
      case 0:
        return None;
      case 1:
        return NeedComfirm;
      case 2:
        return Finished;
      case 3:
        return Check;
      case 4:
        return AllComfirmed;
      default:
        return null;
    }
  }
}
