namespace java com.qualatec.thrift.common

struct CheckVersionUpdateReq {
}

struct CheckVersionUpdateRsp {
  1: bool needUpdate
}

struct ClientInfo {
  1: string versionName,
  2: i32 versionCode,
  3: i32 buildNum,
  4: string channel
}

enum CommandType {
  Unknown = 0,
  Hello = 1,
  Login = 2,
  Get_SwitchUserRole = 3,
  Send_ShortMsg = 4,
  Check_VerifCode = 5,
  ChangeUserInfo = 6,
  Report_PushInfo = 7,
  Report_Stat = 8,
  Get_ConfigUpdate = 9,
  Get_ClassList = 10,
  GetAddressBook = 11,
  GetUserLatestAlbum = 12,
  Get_PluginList = 13,
  Get_Syncpush = 14,
  Clear_UserCount = 15,
  Get_FeedList = 16,
  Get_MyFeedList = 17,
  Get_FavoriteList = 18,
  Get_Feed = 19,
  Post_Feed = 20,
  Post_FeedAction = 21,
  Post_Comment = 22,
  Get_AmusementList = 23,
  Get_Amusement = 24,
  Post_Amusement = 25,
  Del_Amusement = 26,
  Get_HomeworkList = 27,
  Publish_Homework = 28,
  Del_Homework = 29,
  Get_Homework_CheckFeedback = 30,
  Post_OAAction = 31,
  Get_Notice_Feed = 32,
  Post_Notice_Feed = 33,
  Del_Notice = 34,
  Get_PerformanceReportConfig = 35,
  Get_PerformanceReport = 36,
  Record_PerformanceReport = 37,
  Get_ExamConfig = 38,
  Get_ExamSumInfo = 39,
  Get_CreditExchangeScale = 40,
  Exchange_Credit = 41,
  Get_CreditOperationRecord = 42,
  Cmd_End = 43
}

struct CommonPageContext {
}

struct Device {
  1: string imei,
  2: string mac,
  3: string sdkName,
  4: string sdkVersion,
  5: string brand,
  6: string model,
  7: i8 deviceType
}

enum Gender {
  Unknown = 0,
  Male = 1,
  Female = 2
}

struct Header {
  1: i32 requestId,
  2: string requestName,
  3: CommandType cmdId,
  4: string version,
  5: i64 userId,
  6: string accountName,
  7: string token,
  8: string refresh_token,
  9: string appId,
  10: string appKey,
  11: ClientInfo client,
  12: Device device,
  13: Net net,
  14: i32 areaCode,
  15: i32 isForeground,
  16: i64 clientTimestamp,
  17: i64 svrTimestamp,
  18: map<string,string> ext
}

struct Net {
  1: i8 netType,
  2: i8 ipType,
  3: string requestIp
}

struct Request {
  1: Header header,
  2: binary body
}

struct Response {
  1: Header header,
  2: Result result,
  3: binary body
}

struct Result {
  1: ResultCode retCode,
  2: string msg
}

enum ResultCode {
  RetCode_Ok = 0,
  RetCode_Error = 1,
  RetCode_CheckToken_Error = 1001,
  RetCode_Login_Expire = 1002,
  RetCode_MultiLoginOperation = 1003,
  RetCode_User_NotExist = 1004,
  RetCode_News_Not_Found = 1005,
  RetCode_Staff_Notice_Err = 1006,
  RetCode_NoNetwork = -1,
  RetCode_NetworkError = -2,
  RetCode_PkgDecError = -3,
  RetCode_InvalidPage_Error = -4
}
