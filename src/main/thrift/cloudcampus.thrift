include "include/CloudCampus.thrift"
include "common.thrift"
namespace java com.qualatec.thrift.cloudcampus

struct AddressBook {
  1: list<Group> groupList
}

struct Amusement {
  1: i64 actId,
  2: string photoURL,
  3: string actName,
  4: i64 viewCount,
  5: i64 startTime,
  6: i64 curSeverTimeStamp,
  7: i64 endTime,
  8: LinkText content,
  9: string shareLink,
  10: UserInfo user,
  11: i64 myFeedId,
  12: Share invitedShare,
  13: i32 actType,
  14: list<AmusementClassInfo> amusementClassInfoList,
  15: bool hasSchoolRanking,
  16: list<ClassInfo> classList,
  17: i64 useCount,
  18: i64 likeCount,
  19: i64 commentCount,
  20: i64 candidateCount,
  21: i64 voteUserCount,
  22: Audio audio,
  23: bool isCandidate
}

struct AmusementClassInfo {
  1: i64 classId,
  2: string className
}

struct AmusementInfo {
  1: string actName,
  2: LinkText content,
  3: string photoURL,
  4: list<i64> classIdList,
  5: i64 startTime,
  6: i64 endTime
}

struct Attachment {
  1: string name,
  2: string webUrl
}

struct Audio {
  1: string audioURL,
  2: i32 duration
}

struct Banner {
  1: string jumpUrl,
  2: string picUrl,
  3: string category,
  4: string title
}

struct ChangeUserInfoReq {
  1: ProfileItem type,
  2: string newValue,
  3: string oldValue,
  4: i64 actionId,
  5: string content,
  6: string userName
}

struct ChangeUserInfoRsp {
}

struct Chart {
  1: list<string> labels,
  2: list<i32> values
}

struct CheckConfigUpdateReq {
  1: list<ConfigStatus> checkConfigs
}

struct CheckConfigUpdateRsp {
  1: list<ConfigStatus> updateConfigs
}

struct CheckVerifyCodeReq {
  1: i64 actionId,
  2: string content
}

struct CheckVerifyCodeRsp {
}

struct ClassInfo {
  1: list<Student> students,
  2: i64 classId,
  3: bool isGraduate,
  4: string className
}

struct Comment {
  1: UserInfo user,
  2: UserInfo reply,
  3: LinkText content,
  4: i64 commentId,
  5: i64 feedId,
  6: i64 createTime
}

struct ConfigStatus {
  1: CloudCampus.UpdateType type,
  2: i64 updateTime
}

enum ConfigType {
  UpdateAddressBook = 0,
  UpdateScore = 3
}

struct ConfirmSchoolNoticeReq {
  1: i64 noticeId
}

struct ConfirmSchoolNoticeRsp {
}

struct DelAmusementReq {
  1: i64 actId
}

struct DelAmusementRsp {
}

struct DelHomeworkReq {
  1: i64 homeworkId
}

struct DelHomeworkRsp {
}

struct DelNoticeReq {
  1: i64 noticeId,
  2: bool isPre
}

struct DelNoticeRsp {
}

struct DelSchoolNoticeReq {
  1: i64 noticeId,
  2: bool isPre
}

struct DelSchoolNoticeRsp {
}

struct ExamConfig {
  1: i64 actionId,
  2: string value
}

struct ExamIdToData {
  1: i64 actionId,
  2: string strData
}

struct ExamInfo {
  1: string examName,
  2: i64 createTime,
  3: bool isShow,
  4: list<ExamIdToData> infolist,
  5: i64 examId
}

struct ExchangeScaleReq {
}

struct ExchangeScaleRsp {
  1: i64 scale
}

struct ExchangeUserCreditReq {
  1: i64 money
}

struct ExchangeUserCreditRsp {
  1: bool state,
  2: i32 nCredits
}

struct Feed {
  1: i64 feedId,
  2: i64 createTime,
  3: i32 feedType,
  4: i32 ranking,
  5: UserInfo user,
  6: LinkText scope,
  7: i64 votes,
  8: LinkText content,
  9: list<string> photoList,
  10: Audio audio,
  11: bool isVoted,
  12: bool isLiked,
  13: bool isCollected,
  14: list<UserInfo> likeList,
  15: list<Comment> commentList,
  16: i64 collectedCount,
  17: i32 moveUp,
  18: Share share
}

struct GetAddressBookReq {
}

struct GetAddressBookRsp {
  1: AddressBook addressBook
}

struct GetAmusementReq {
  1: i64 actId,
  2: i64 classId
}

struct GetAmusementRsp {
  1: bool isOnlyRead,
  2: Amusement amusement
}

struct GetAmusementStatisticsReq {
  1: common.CommonPageContext context
}

struct GetAmusementStatisticsRsp {
  1: common.CommonPageContext context,
  2: list<Amusement> amusementList,
  3: bool hasMore
}

struct GetBannerListReq {
  1: i64 type
}

struct GetBannerListRsp {
  1: list<Banner> bannerList
}

struct GetBehaviorCountListReq {
}

struct GetBehaviorCountListRsp {
  1: list<HomeworkCountListItem> behaviorCountList
}

struct GetBehaviorCountReq {
}

struct GetBehaviorCountRsp {
  1: HomeworkCount behaviorCount
}

struct GetClassListReq {
}

struct GetClassListRsp {
  1: list<ClassInfo> classList
}

struct GetExamConfigReq {
}

struct GetExamConfigRsp {
  1: list<ExamConfig> examConfig
}

struct GetExamSumReq {
  1: common.CommonPageContext context
}

struct GetExamSumRsp {
  1: list<ExamInfo> examInfo,
  2: common.CommonPageContext context,
  3: bool hasMore
}

struct GetFavoriteListReq {
  1: common.CommonPageContext context,
  2: i64 userId
}

struct GetFavoriteListRsp {
  1: common.CommonPageContext context,
  2: list<Feed> feedList,
  3: bool hasMore,
  4: i64 joinTime
}

struct GetFeedListReq {
  1: common.CommonPageContext context,
  2: i64 actId,
  3: i64 classId,
  4: i16 feedListType
}

struct GetFeedListRsp {
  1: common.CommonPageContext context,
  2: list<Feed> feedList,
  3: bool hasMore
}

struct GetFeedReq {
  1: i64 feedId
}

struct GetFeedRsp {
  1: Feed feed
}

struct GetHomeWorkFeedBackByClassReq {
  1: i64 classId,
  2: i64 homeWorkId
}

struct GetHomeWorkFeedBackByClassRsp {
  1: list<HomeworkFeedback> homeWorkList
}

struct GetHomeworkCheckFeedbackReq {
  1: i64 homeworkId,
  2: i64 classId
}

struct GetHomeworkCheckFeedbackRsp {
  1: list<HomeworkFeedback> feedbackList
}

struct GetHomeworkCountListReq {
  1: string reserve
}

struct GetHomeworkCountListRsp {
  1: list<HomeworkCountListItem> homeworkCountList
}

struct GetHomeworkCountReq {
}

struct GetHomeworkCountRsp {
  1: HomeworkCount homeworkCount
}

struct GetHomeworkListReq {
  1: common.CommonPageContext context,
  2: bool isMyUnchecked,
  3: i64 classId
}

struct GetHomeworkListRsp {
  1: list<Homework> homeworkList,
  2: Tip tip,
  3: i32 uncheckCount,
  4: string publishHomeworkNotice,
  5: i32 privilegeStatus,
  6: string buyUrl,
  7: common.CommonPageContext context,
  8: bool hasMore
}

struct GetMyAmusementListReq {
  1: common.CommonPageContext context,
  2: i64 page,
  3: i64 number,
  4: bool queryBanner
}

struct GetMyAmusementListRsp {
  1: list<Amusement> amusementList,
  2: common.CommonPageContext context,
  3: bool hasMore
}

struct GetMyFeedListReq {
  1: common.CommonPageContext context
}

struct GetMyFeedListRsp {
  1: common.CommonPageContext context,
  2: list<MiniFeed> feedList,
  3: bool hasMore
}

struct GetNewsCommentListReq {
  1: common.CommonPageContext context,
  2: i64 newsId,
  3: i16 actType
}

struct GetNewsCommentListRsp {
  1: common.CommonPageContext context,
  2: bool hasMore,
  3: list<NewsCommentDetail> commentList,
  4: i16 type
}

struct GetNewsDetailReq {
  1: i64 newsId
}

struct GetNewsDetailRsp {
  1: News newsDetail,
  2: GetNewsCommentListRsp commentList
}

struct GetNewsListPageReq {
  1: common.CommonPageContext context,
  2: i16 actionType,
  3: i32 pageSize,
  4: i64 categoryId
}

struct GetNewsListPageRsp {
  1: common.CommonPageContext context,
  2: list<News> newsListPage,
  3: bool hasMore
}

struct GetNewsTop10Req {
}

struct GetNewsTop10Rsp {
  1: list<News> newsList
}

struct GetNoticeCheckFeedbackReq {
  1: i64 noticeId,
  2: i64 classId
}

struct GetNoticeCheckFeedbackRsp {
  1: list<NoticeFeedback> feedbackList
}

struct GetNoticeFeedReq {
  1: common.CommonPageContext context,
  2: bool isMyUnchecked
}

struct GetNoticeFeedRsp {
}

struct GetNoticeListByAPPReq {
  1: NoticePageContext context,
  2: bool isMyUnchecked
}

struct GetNoticeListByAPPRsp {
  1: NoticePageContext context,
  2: bool hasMore,
  3: Tip tip,
  4: i32 uncheckCount,
  5: i64 preNoticeCount,
  6: i32 privilegeStatus,
  7: string buyUrl,
  8: list<NoticeFeed> classNoticeList,
  9: list<SchoolNoticeFeed> schoolNoticeList
}

struct GetPerformanceReportConfigReq {
}

struct GetPerformanceReportConfigRsp {
  1: map<i64,PerformanceReportConfig> behaviorConfigs
}

struct GetPerformanceReportReq {
  1: i64 classId,
  2: i8 subjectId,
  3: common.CommonPageContext context
}

struct GetPerformanceReportRsp {
  1: list<PerformanceReport> reports,
  2: i32 privilegeStatus,
  3: string buyUrl,
  4: common.CommonPageContext context,
  5: Tip tip,
  6: bool hasMore
}

struct GetPreNoticeListReq {
  1: common.CommonPageContext context
}

struct GetPreNoticeListRsp {
  1: common.CommonPageContext context,
  2: bool hasMore,
  3: list<NoticeFeed> classNoticeList,
  4: list<SchoolNoticeFeed> schoolNoticeList
}

struct GetReceiverListReq {
}

struct GetReceiverListRsp {
  1: map<string,list<GroupV2>> receiverMap
}

struct GetSchoolNoticeFeedBackReq {
  1: i64 noticeId
}

struct GetSchoolNoticeFeedBackRsp {
  1: list<SchoolNoticeFeedback> feedBackList,
  2: double rate,
  3: double viewRate,
  4: bool needFeedback
}

struct GetSchoolTeacherCreditRankReq {
}

struct GetSchoolTeacherCreditRankRsp {
  1: optional list<TeacherCredit> rankList
}

struct TeacherCredit {
  1: i64 userId,
  2: string name,
  3: string avatarUrl,
  4: i64 credit
}

struct CreditOperation {
  1: i64 time,
  2: string title,
  3: i64 credit
}

struct GetSystemNoticeReq {
}

struct GetSystemNoticeRsp {
  1: SystemNotice systemNotice
}

struct GetUserCreditOperationListReq {
  1: common.CommonPageContext context
}

struct GetUserCreditOperationListRsp {
  1: common.CommonPageContext context,
  2: optional i64 totalCredit,
  3: optional list<CreditOperation> operationList
}

struct GetUserLatestAlbumReq {
  1: i64 userId
}

struct GetUserLatestAlbumRsp {
  1: list<string> photoUrls
}

struct GetUserProfileInfoReq {
  1: i64 userId
}

struct GetUserProfileInfoRsp {
  1: Person person,
  2: list<string> photoUrls
}

struct Group {
  1: list<Person> personList,
  2: string groupName
}

struct GroupV2 {
  1: string groupName,
  2: list<Member> memberList
}

struct Homework {
  1: list<Attachment> attachmentList,
  2: i64 createTime,
  3: UserInfo creator,
  4: list<ClassInfo> classInfos,
  5: string content,
  6: list<string> photoURLs,
  7: HomeworkState state,
  8: i64 homeworkId
}

struct HomeworkCount {
  1: i64 time,
  2: string classCount,
  3: string teacherCount,
  4: string homeworkCount,
  5: string topListTitle,
  6: list<HomeworkCountTeacherItem> topList,
  7: Chart classChart,
  8: Chart teacherChart,
  9: Chart homeworkChart
}

struct HomeworkCountListItem {
  1: string className,
  2: string homeworkCount,
  3: i64 classId
}

struct HomeworkCountTeacherItem {
  1: string teacherName,
  2: i32 homeworkCount
}

struct HomeworkFeedback {
  1: bool finished,
  2: Student student,
  3: bool isView
}

enum HomeworkState {
  None = 0,
  NeedComfirm = 1,
  Finished = 2,
  Check = 3
}

struct LinkText {
  1: string text,
  2: optional list<Link> links
}

struct LoginReq {
  1: string userName,
  2: string password,
  3: string token,
  4: string refresh_token,
  5: string sdk_token
}

struct LoginReqSXYXY {
  1: i64 sxhjyUserId
}

struct LoginRsp {
  1: string token,
  2: string refresh_token,
  3: list<UserInfo> userInfoList,
  4: optional i64 loginUserId,
  5: optional bool isRRT,
  6: optional bool isFirstLogin
}

struct Member {
  1: i64 userId,
  2: string name
}

struct MiniFeed {
  1: UserInfo user,
  2: UserInfo reply,
  3: i64 createTime,
  4: i32 type,
  5: LinkText content,
  6: Feed origin,
  7: string jumpURL
}

struct ModifyAmusementReq {
  1: i64 actId,
  2: AmusementInfo base
}

struct ModifyAmusementRsp {
}

struct ModifyUserInfoReq {
  1: i64 modifyMask,
  2: i64 actionId,
  3: string verifyCode,
  4: string password,
  5: common.Gender gender,
  6: string tel,
  7: string birthday,
  8: string customId,
  9: bool isBind,
  10: string nickname
}

struct ModifyUserInfoRsp {
}

struct News {
  1: i64 newsId,
  2: i64 publicTime,
  3: i64 browseCount,
  4: i32 commentCount,
  5: i64 praiseCount,
  6: string summary,
  7: string title,
  8: i32 type,
  9: string bannerUrl,
  10: string h5Url,
  11: bool isCollected,
  12: bool isLiked
}

struct NewsCommentDetail {
  1: UserChip creator,
  2: string content,
  3: i64 commentTime,
  4: i64 praiseCount,
  5: bool isLiked,
  6: i64 commentId,
  7: i32 replyCount,
  8: NewsCommentDetail originRefComment
}

struct NoticeFeed {
  1: list<Attachment> attachmentList,
  2: list<string> photoURLs,
  3: string content,
  4: CloudCampus.ConfirmStatus state,
  5: UserInfo creator,
  6: i64 createTime,
  7: i64 noticeId,
  8: list<ClassInfo> classInfos
}

struct NoticeFeedback {
  1: bool finished,
  2: Student student,
  3: bool isView
}

struct NoticePageContext {
}

struct PerformanceReport {
  1: list<PerformanceReportSubject> subjects,
  2: string title,
  3: list<PerformanceReportComment> teacherComments
}

struct PerformanceReportComment {
  1: UserInfo createrInfo,
  2: i64 timestamp,
  3: string content
}

struct PerformanceReportConfig {
  1: list<PerformanceReportSubject> subjectList,
  2: PerformanceReportValue defaultOperationType
}

struct PerformanceReportRecord {
  1: i64 studentId,
  2: i64 classId,
  3: i8 subjectId,
  4: PerformanceReportValue value
}

struct PerformanceReportSubject {
  1: i8 subjectId,
  2: optional string subjectName,
  3: optional list<PerformanceReportValue> values,
  4: optional list<PerformanceReportValue> supportValues
}

struct PerformanceReportValue {
  1: i32 type,
  2: i32 value,
  3: string iconPresentationURL
}

struct Person {
  1: string avatarUrl,
  2: string name,
  3: string tel,
  4: string note,
  5: i64 userId,
  6: common.Gender gender,
  7: CloudCampus.UserRole role,
  8: list<string> imageList,
  9: optional string birthday
}

struct PostAmusementReq {
  1: AmusementInfo base
}

struct PostAmusementRsp {
}

struct PostCommentReq {
  1: i64 feedId,
  2: LinkText content,
  3: UserInfo reply
}

struct PostCommentRsp {
  1: i64 commentId
}

struct PostFeedActionReq {
  1: CloudCampus.FeedOperation actionType,
  2: i64 actionId
}

struct PostFeedActionRsp {
}

struct PostFeedReportReq {
  1: i64 feedId,
  2: string reason
}

struct PostFeedReportRsp {
}

struct PostFeedReq {
  1: LinkText content,
  2: list<string> photoList,
  3: string fakeId,
  4: i64 actId,
  5: i32 feedType,
  6: Share share,
  7: Audio audio
}

struct PostFeedRsp {
  1: string fakeId,
  2: Feed feed
}

struct PostNewsActionReq {
  1: i64 newsId,
  2: i16 actionType,
  3: i64 extraId
}

struct PostNewsActionRsp {
}

struct PostNoticeFeedReq {
  1: string content,
  2: list<string> photoURLs,
  3: list<i64> classIds,
  4: bool needCheck,
  5: i64 postTime
}

struct PostNoticeFeedRsp {
  1: NoticeFeed noticeFeed
}

struct PostOAActionReq {
  1: CloudCampus.ConfirmType actionType,
  2: i64 actionId
}

struct PostOAActionRsp {
}

struct PostQuestionReq {
  1: string question
}

struct PostQuestionRsp {
}

struct PostSchoolNoticeReq {
  1: string content,
  2: bool needConfirm,
  3: CloudCampus.NoticeScope noticeType,
  4: list<string> photoURLs,
  5: list<i64> ids,
  6: list<i64> classIds,
  7: i64 postTime
}

struct PostSchoolNoticeRsp {
  1: SchoolNoticeFeed notice
}

struct PostWriteCommentReq {
  1: i64 newsId,
  2: string comment,
  3: bool isShared,
  4: i64 refCommentId
}

struct PostWriteCommentRsp {
  1: NewsCommentDetail commentDetail
}

enum ProfileItem {
  Nickname = 0,
  Avatar = 1,
  Tel = 2,
  CustomId = 3
}

struct PublishHomeworkReq {
  1: string content,
  2: list<string> photoURLs,
  3: list<i64> classIds,
  4: bool needCheck
}

struct PublishHomeworkRsp {
}

struct RecordPerformanceReportReq {
  1: list<PerformanceReportRecord> records
}

struct RecordPerformanceReportRsp {
}

struct RegisterUserReq {
  1: string tel,
  2: string verifyCode,
  3: string password,
  4: i64 actionId
}

struct RegisterUserRsp {
  1: i64 loginUserId,
  2: list<UserInfo> userInfoList,
  3: string token,
  4: string refresh_token
}

struct ReportPushInfoReq {
  1: string clientId
}

struct ReportPushInfoRsp {
}

struct SchoolNoticeFeed {
  1: list<Attachment> attachmentList,
  2: list<string> photoURLs,
  3: string content,
  4: CloudCampus.ConfirmStatus state,
  5: UserInfo creator,
  6: i64 createTime,
  7: i64 noticeId,
  8: string scopeInfo
}

struct SchoolNoticeFeedback {
  1: string name,
  2: bool finished,
  3: bool isView
}

struct SendShortMsgReq {
  1: string phoneNumber,
  2: i32 type
}

struct SendShortMsgRsp {
}

struct SendShortMsgToNewNumberReq {
  1: string phoneNumber
}

struct SendShortMsgToNewNumberRsp {
  1: i64 actionId
}

struct Share {
  1: string title,
  2: string summary,
  3: string jumpUrl,
  4: string coverURL,
  5: string shareURL
}

struct Student {
  1: i64 studentId,
  2: string seatName,
  3: string studentName
}

struct SwitchUserReq {
  1: i64 userId
}

struct SwitchUserRsp {
  1: i64 userId,
  2: string refreshToken,
  3: string token
}

struct SystemNotice {
  1: i64 noticeId,
  2: string title,
  3: string content
}

struct Tip {
  1: string content,
  2: string url
}

struct UserPasswordReq {
  1: i64 userId,
  2: string password
}

struct UserPasswordRsp {
}

struct UserChip {
  1: string avatarURL,
  2: string name,
  3: string school,
  4: i64 userId
}

struct UserInfo {
  1: i64 userId,
  2: string tag,
  3: string nickName,
  4: string avatarURL,
  5: string accountName,
  6: string mobilePhone,
  7: i64 accountId,
  8: string schoolName,
  9: string customId,
  10: CloudCampus.UserRole role,
  11: string familyName,
  12: i64 familyId
}

enum UserMetaData {
  Tel = 2
}

struct Link {
  1: string link
}
