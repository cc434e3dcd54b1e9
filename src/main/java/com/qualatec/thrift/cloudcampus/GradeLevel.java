/*
 * Maps each grade level to the integer Thrift sends on the wire, and maps an integer back to its
 * grade. Values 6–21 run consecutively from T_Kindergarten_SSml to T_HighThree, T_JuniorFour takes
 * 22, and T_AllGrades uses the sentinel 999999.
 */
package com.qualatec.thrift.cloudcampus;

public enum GradeLevel implements org.apache.thrift.TEnum {
  T_Kindergarten_SSml(6),
  T_Kindergarten_Sml(7),
  T_Kindergarten_Mid(8),
  T_Kindergarten_Big(9),
  T_PrimaryOne(10),
  T_PrimaryTwo(11),
  T_PrimaryThree(12),
  T_PrimaryFour(13),
  T_PrimaryFive(14),
  T_PrimarySix(15),
  T_JuniorOne(16),
  T_JuniorTwo(17),
  T_JuniorThree(18),
  T_HighOne(19),
  T_HighTwo(20),
  T_HighThree(21),
  /**
   * T_JuniorFour is declared after T_HighThree and holds 22, so both ordinal and value order place
   * it after the senior grades; a range check such as 16 ≤ value ≤ 18 leaves it out.
   */
  T_JuniorFour(22),
  T_AllGrades(999999);

  private final int value;

  private GradeLevel(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    // Returns the wire code, not the ordinal: T_AllGrades has ordinal 17 but value 999999.
    return value;
  }

  /**
   * Find the enum value by its integer value.
   * @return null if the value is not found.
   */
  public static GradeLevel findByValue(int value) { 
    // Any unlisted integer, such as 0, 5 or 23, falls to default and yields null, so callers must
    // check for null before using the result.
    switch (value) {
      case 6:
        return T_Kindergarten_SSml;
      case 7:
        return T_Kindergarten_Sml;
      case 8:
        return T_Kindergarten_Mid;
      case 9:
        return T_Kindergarten_Big;
      case 10:
        return T_PrimaryOne;
      case 11:
        return T_PrimaryTwo;
      case 12:
        return T_PrimaryThree;
      case 13:
        return T_PrimaryFour;
      case 14:
        return T_PrimaryFive;
      case 15:
        return T_PrimarySix;
      case 16:
        return T_JuniorOne;
      case 17:
        return T_JuniorTwo;
      case 18:
        return T_JuniorThree;
      case 19:
        return T_HighOne;
      case 20:
        return T_HighTwo;
      case 21:
        return T_HighThree;
      case 22:
        return T_JuniorFour;
      case 999999:
        return T_AllGrades;
      default:
        return null;
    }
  }
}
