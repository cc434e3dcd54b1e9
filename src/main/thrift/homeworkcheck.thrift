namespace java com.qualatec.thrift.homeworkcheck

struct AdoptAnswerReq {
  1: i64 homeworkId,
  2: i32 rank,
  3: string comment,
  4: bool iWantYou
}

struct AdoptAnswerRsp {
}

struct CheckMark {
  1: Point position,
  2: i32 state,
  3: i64 markId,
  4: string imageURL,
  5: i32 isFeedback,
  6: string audioURL,
  7: i32 seqId,
  8: string tag,
  9: string content
}

struct Coupon {
  1: i32 leftExperienceTimes,
  2: i32 leftDays
}

struct GetHomeworkDetailReq {
  1: i64 homeworkId
}

struct GetHomeworkDetailRsp {
  1: list<Paper> paperList
}

struct GetHomeworkReviewListReq {
  1: PageData page
}

struct GetHomeworkReviewListRsp {
  1: PageData page,
  2: bool hasMore,
  3: ServiceStatus serviceStatus,
  4: list<Homework> homeworkList
}

struct GetLearningAnalysisListReq {
  1: PageData page
}

struct GetLearningAnalysisListRsp {
  1: PageData page,
  2: bool hasMore,
  3: ServiceStatus serviceStatus,
  4: list<LearningAnalysis> analysisList
}

struct LearningAnalysis {
  1: i64 analysisId,
  2: string title,
  3: i64 createTime
}

struct GetLearningAnalysisReq {
  1: i64 analysisId
}

struct GetLearningAnalysisRsp {
  1: string title,
  2: string content
}

struct GetPaperReq {
  1: i64 markId
}

struct GetPaperRsp {
  1: Paper paper
}

struct GetReviewSubjectListReq {
}

struct GetReviewSubjectListRsp {
  1: list<SubjectInfo> subjectList
}

struct GetTeacherInfoReq {
  1: i64 teacherId
}

struct GetTeacherInfoRsp {
  1: TeacherInfo teacher,
  2: string intro
}

struct Homework {
  1: SubjectInfo subject,
  2: TeacherInfo teacher,
  3: i64 createTime,
  4: i32 state,
  5: list<string> photoList,
  6: string memo,
  7: i32 rightCount,
  8: i32 wrongCount,
  9: string rightRatio,
  10: string level,
  11: string comment,
  12: string audioURL,
  13: string progress,
  14: i64 homeworkId
}

struct PageData {
}

struct Paper {
  1: list<CheckMark> markList,
  2: string imageURL
}

struct Point {
  1: double x,
  2: double y
}

struct PostAnswerFeedbackReq {
  1: i64 homeworkId,
  2: list<i64> markerList
}

struct PostAnswerFeedbackRsp {
}

struct PostHomeworkReq {
  1: list<string> photoList,
  2: i64 subjectId,
  3: string text
}

struct PostHomeworkRsp {
}

struct PostPaperFeedbackReq {
  1: i64 homeworkId,
  2: i64 markerId,
  3: list<i32> reasonList,
  4: string note
}

struct PostPaperFeedbackRsp {
}

struct RefuseAnswerReq {
  1: i64 homeworkId,
  2: string reason
}

struct RefuseAnswerRsp {
}

struct ServiceStatus {
  1: i32 state,
  2: Coupon coupon,
  3: string jumpUrl,
  4: string huoyanId,
  5: string msg,
  6: string operationString
}

struct SubjectInfo {
  1: string name,
  2: i64 subjectId
}

struct TeacherInfo {
  1: string avatarURL,
  2: string name,
  3: i64 teacherId
}
