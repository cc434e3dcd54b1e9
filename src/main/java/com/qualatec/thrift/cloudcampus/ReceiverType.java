package com.qualatec.thrift.cloudcampus;

/**
 * Codes are 1 to 3. Student and Teacher here carry different numbers from UserRole's Student (2)
 * and Teacher (1), so don't convert between the two enums by value.
 */
public enum ReceiverType implements org.apache.thrift.TEnum {
  Student(1),
  Teacher(2),
  School(3);

  private final int value;

  private ReceiverType(int value) {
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
  public static ReceiverType findByValue(int value) { 
    switch (value) {
      case 1:
        return Student;
      case 2:
        return Teacher;
      case 3:
        return School;
      default:
        return null;
    }
  }
}
