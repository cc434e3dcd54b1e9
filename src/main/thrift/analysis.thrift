namespace java com.qualatec.thrift.analysis

struct NetRecord {
  1: i16 retCode,
  2: i16 cmdId,
  3: i32 consume,
  4: i8 netType,
  5: i64 timestamp,
  6: i64 userId,
  7: string requestName
}

struct ReportStatReq {
  1: i32 type,
  2: list<binary> content
}

struct ReportStatRsp {
  1: i32 retCode
}
