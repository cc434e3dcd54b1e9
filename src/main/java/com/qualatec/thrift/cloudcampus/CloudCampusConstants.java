/*
 * Holds shared lookup constants: a version string, a map from each GradeLevel to its Chinese
 * display label, and an ordered list of module identifiers. The static blocks fill both
 * collections once, when the class is first loaded, so any reader sees them already filled. The
 * fields are final, but the collections themselves are ordinary mutable HashMap and ArrayList
 * instances.
 */
package com.qualatec.thrift.cloudcampus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudCampusConstants {

  public static final String version = "1.9";

  /**
   * Keys are GradeLevel constants. T_JuniorFour has no entry, so get(T_JuniorFour) returns null.
   * Being a HashMap, iteration order does not follow grade order.
   */
  public static final Map<GradeLevel,String> gradeNames = new HashMap<GradeLevel,String>();
  static {
    gradeNames.put(GradeLevel.T_Kindergarten_SSml, "小小班");
    gradeNames.put(GradeLevel.T_Kindergarten_Sml, "小班");
    gradeNames.put(GradeLevel.T_Kindergarten_Mid, "中班");
    gradeNames.put(GradeLevel.T_Kindergarten_Big, "大班");
    gradeNames.put(GradeLevel.T_PrimaryOne, "一年级");
    gradeNames.put(GradeLevel.T_PrimaryTwo, "二年级");
    gradeNames.put(GradeLevel.T_PrimaryThree, "三年级");
    gradeNames.put(GradeLevel.T_PrimaryFour, "四年级");
    gradeNames.put(GradeLevel.T_PrimaryFive, "五年级");
    gradeNames.put(GradeLevel.T_PrimarySix, "六年级");
    gradeNames.put(GradeLevel.T_JuniorOne, "初一");
    gradeNames.put(GradeLevel.T_JuniorTwo, "初二");
    gradeNames.put(GradeLevel.T_JuniorThree, "初三");
    gradeNames.put(GradeLevel.T_HighOne, "高一");
    gradeNames.put(GradeLevel.T_HighTwo, "高二");
    gradeNames.put(GradeLevel.T_HighThree, "高三");
    // T_AllGrades maps to a label even though its wire value, 999999, lies far outside the 6–22
    // grade range.
    gradeNames.put(GradeLevel.T_AllGrades, "所有年级");
  }

  /**
   * An ArrayList keeps insertion order, so index 0 is "fineMicroLesson" and index 19 is
   * "lesson.pxjg".
   */
  public static final List<String> moduleNames = new ArrayList<String>();
  static {
    moduleNames.add("fineMicroLesson");
    moduleNames.add("teacherAnswer");
    moduleNames.add("studentAnswer");
    moduleNames.add("interestingMathematics");
    moduleNames.add("experimentalBase");
    moduleNames.add("excellentArticle");
    moduleNames.add("xinhuaDictionary");
    moduleNames.add("wordSolitaire");
    moduleNames.add("growthSupermarket");
    moduleNames.add("trainingOrg");
    // The ten entries from here on carry a "lesson." prefix; the ten before them are bare names.
    moduleNames.add("lesson.jpwk");
    moduleNames.add("lesson.msdy");
    moduleNames.add("lesson.xbjt");
    moduleNames.add("lesson.qwsx");
    moduleNames.add("lesson.lhssyk");
    moduleNames.add("lesson.yxzw");
    moduleNames.add("lesson.xhzd");
    moduleNames.add("lesson.cyjl");
    moduleNames.add("lesson.czcs");
    moduleNames.add("lesson.pxjg");
  }
}
