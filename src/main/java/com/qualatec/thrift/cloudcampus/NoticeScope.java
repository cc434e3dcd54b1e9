package com.qualatec.thrift.cloudcampus;

/**
 * Eight scopes are numbered 0 to 7. notice_allStudent_staff (3) and notice_allStaff_student (4)
 * are separate codes despite the similar names.
 */
public enum NoticeScope implements org.apache.thrift.TEnum {
  notice_all(0),
  notice_allStudent(1),
  notice_allStaff(2),
  notice_allStudent_staff(3),
  notice_allStaff_student(4),
  notice_student(5),
  notice_staff(6),
  notice_staffAndStu(7);

  private final int value;

  private NoticeScope(int value) {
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
  public static NoticeScope findByValue(int value) { 
    // Unmapped scope codes return null.
    switch (value) {
      case 0:
        return notice_all;
      case 1:
        return notice_allStudent;
      case 2:
        return notice_allStaff;
      case 3:
        return notice_allStudent_staff;
      case 4:
        return notice_allStaff_student;
      case 5:
        return notice_student;
      case 6:
        return notice_staff;
      case 7:
        return notice_staffAndStu;
      default:
        return null;
    }
  }
}
