package com.qualatec.thrift.cloudcampus;

/**
 * Roles are numbered 0 to 7 with Parent at 0, so a raw value of 0 decodes to Parent, not to an
 * absent role.
 */
public enum UserRole implements org.apache.thrift.TEnum {
  Parent(0),
  Teacher(1),
  Student(2),
  Staff(3),
  SchoolManager(4),
  PlateManager(5),
  SystemManager(6),
  Visitor(7);

  private final int value;

  private UserRole(int value) {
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
  public static UserRole findByValue(int value) { 
    // Values past 7 or below 0 yield null.
    switch (value) {
      case 0:
        return Parent;
      case 1:
        return Teacher;
      case 2:
        return Student;
      case 3:
        return Staff;
      case 4:
        return SchoolManager;
      case 5:
        return PlateManager;
      case 6:
        return SystemManager;
      case 7:
        return Visitor;
      default:
        return null;
    }
  }
}
