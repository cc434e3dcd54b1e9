namespace java com.qualatec.thrift.cloudcampus

// Declared here only: the Java for these enums and consts is checked in, so this file is not generated.

enum CommitteeRole {
  Common = 0,
  Committee = 1
}

enum ConfirmStatus {
  None = 0,
  NeedComfirm = 1,
  Finished = 2,
  Check = 3,
  AllComfirmed = 4
}

enum ConfirmType {
  Confirm = 0,
  NoticeChecked = 1
}

enum CountType {
  CountType_Null = 0,
  CountType_Dot = 1,
  CountType_Num = 2,
  CountType_Text = 3
}

enum DeanRole {
  Common = 0,
  Dean = 1
}

enum FeedOperation {
  Like = 0,
  Unlike = 1,
  DeleteFeed = 2,
  Collect = 3,
  UnCollect = 4,
  DeleteComment = 5,
  CleanMessages = 6,
  Vote = 7
}

enum GradeLevel {
  T_Kindergarten_SSml = 6,
  T_Kindergarten_Sml = 7,
  T_Kindergarten_Mid = 8,
  T_Kindergarten_Big = 9,
  T_PrimaryOne = 10,
  T_PrimaryTwo = 11,
  T_PrimaryThree = 12,
  T_PrimaryFour = 13,
  T_PrimaryFive = 14,
  T_PrimarySix = 15,
  T_JuniorOne = 16,
  T_JuniorTwo = 17,
  T_JuniorThree = 18,
  T_HighOne = 19,
  T_HighTwo = 20,
  T_HighThree = 21,
  T_JuniorFour = 22,
  T_AllGrades = 999999
}

enum LeaderRole {
  Common = 0,
  Leader = 1
}

enum MessageType {
  MsgType_All = 0,
  MsgType_Homework = 1,
  MsgType_BehaveReport = 2,
  MsgType_ScoreReport = 3,
  MsgType_Notice = 4,
  MsgType_NewFeed = 5,
  MsgType_MyFeed = 6,
  MsgType_GroupChat = 7,
  MsgType_Config = 9,
  MsgType_SchoolNotice = 10,
  MsgType_HomeworkCount = 11,
  MsgType_BehaveReportCount = 12,
  MsgType_General = 13,
  MsgType_Curriculum = 14,
  MsgType_Num = 15
}

enum NoticeScope {
  notice_all = 0,
  notice_allStudent = 1,
  notice_allStaff = 2,
  notice_allStudent_staff = 3,
  notice_allStaff_student = 4,
  notice_student = 5,
  notice_staff = 6,
  notice_staffAndStu = 7
}

enum PluginType {
  PluginType_Homework = 1,
  PluginType_BehaveReport = 2,
  PluginType_ScoreReport = 3,
  PluginType_Notice = 4,
  PluginType_SchoolNotice = 5,
  PluginType_HomeworkCount = 6,
  PluginType_BehaveReportCount = 7,
  PluginType_Curriculum = 8,
  PluginType_Num = 9
}

enum ReceiverType {
  Student = 1,
  Teacher = 2,
  School = 3
}

enum SchoolLevel {
  Primary = 1,
  JuniorMiddle = 2,
  JuniorHigh = 3,
  PriAndMid = 4,
  MidAndHigh = 5,
  All = 6
}

enum Subject {
  Unknown = 0,
  Chinese = 1,
  Math = 2,
  English = 3
}

enum UpdateType {
  UpdateAddressBook = 0,
  UpdateClasInfo = 1,
  UpdateBehavior = 2,
  UpdateScore = 3,
  UpdateSplashScreen = 4,
  UpdateReceiverList = 5
}

enum UserRole {
  Parent = 0,
  Teacher = 1,
  Student = 2,
  Staff = 3,
  SchoolManager = 4,
  PlateManager = 5,
  SystemManager = 6,
  Visitor = 7
}

const string version = "1.9"
const map<GradeLevel,string> gradeNames = {
  GradeLevel.T_Kindergarten_SSml : "小小班",
  GradeLevel.T_Kindergarten_Sml : "小班",
  GradeLevel.T_Kindergarten_Mid : "中班",
  GradeLevel.T_Kindergarten_Big : "大班",
  GradeLevel.T_PrimaryOne : "一年级",
  GradeLevel.T_PrimaryTwo : "二年级",
  GradeLevel.T_PrimaryThree : "三年级",
  GradeLevel.T_PrimaryFour : "四年级",
  GradeLevel.T_PrimaryFive : "五年级",
  GradeLevel.T_PrimarySix : "六年级",
  GradeLevel.T_JuniorOne : "初一",
  GradeLevel.T_JuniorTwo : "初二",
  GradeLevel.T_JuniorThree : "初三",
  GradeLevel.T_HighOne : "高一",
  GradeLevel.T_HighTwo : "高二",
  GradeLevel.T_HighThree : "高三",
  GradeLevel.T_AllGrades : "所有年级"
}
const list<string> moduleNames = [
  "fineMicroLesson",
  "teacherAnswer",
  "studentAnswer",
  "interestingMathematics",
  "experimentalBase",
  "excellentArticle",
  "xinhuaDictionary",
  "wordSolitaire",
  "growthSupermarket",
  "trainingOrg",
  "lesson.jpwk",
  "lesson.msdy",
  "lesson.xbjt",
  "lesson.qwsx",
  "lesson.lhssyk",
  "lesson.yxzw",
  "lesson.xhzd",
  "lesson.cyjl",
  "lesson.czcs",
  "lesson.pxjg"
]
