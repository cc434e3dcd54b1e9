namespace java com.qualatec.thrift.splashscreen

struct GetSplashScreenListReq {
}

struct GetSplashScreenListRsp {
  1: list<SplashInfo> splashList
}

enum SplashFrequency {
  None = 0,
  ONCE = 1,
  DAY = 2
}

struct SplashInfo {
  1: string jumpUrl,
  2: string imgUrl,
  3: i64 startTime,
  4: i64 endTime,
  5: SplashFrequency frequency,
  6: i64 showTime,
  7: bool isSkip,
  8: i64 actId
}
