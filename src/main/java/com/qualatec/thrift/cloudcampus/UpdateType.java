package com.qualatec.thrift.cloudcampus;

/**
 * Each constant's number is what goes on the wire, so renumbering a constant breaks peers built
 * from the same definition.
 */
public enum UpdateType implements org.apache.thrift.TEnum {
  UpdateAddressBook(0),
  UpdateClasInfo(1),
  UpdateBehavior(2),
  UpdateScore(3),
  UpdateSplashScreen(4),
  UpdateReceiverList(5);

  private final int value;

  private UpdateType(int value) {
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
  public static UpdateType findByValue(int value) { 
    // Values outside 0 to 5 yield null, so callers decoding received numbers must check for it.
    switch (value) {
      case 0:
        return UpdateAddressBook;
      case 1:
        return UpdateClasInfo;
      case 2:
        return UpdateBehavior;
      case 3:
        return UpdateScore;
      case 4:
        return UpdateSplashScreen;
      case 5:
        return UpdateReceiverList;
      default:
        return null;
    }
  }
}
