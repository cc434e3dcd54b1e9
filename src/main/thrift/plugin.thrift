namespace java com.qualatec.thrift.plugin

struct ClearCountReq {
  1: string key
}

struct ClearCountRsp {
}

struct Count {
  1: string content,
  2: PluginCountType type,
  3: string value,
  4: i64 time
}

enum CountType {
  CountType_Null = 0,
  CountType_Dot = 1,
  CountType_Num = 2,
  CountType_Text = 3
}

struct CourseModule {
  1: string title,
  2: list<Plugin> pluginList
}

struct GetCourseInfoPluginListReq {
}

struct GetCourseInfoPluginListRsp {
  1: list<CourseModule> courseModules
}

struct GetLessonInfoPluginListReq {
}

struct GetLessonInfoPluginListRsp {
  1: list<Plugin> lessonList
}

struct GetMainPluginListReq {
}

struct GetMainPluginListRsp {
  1: i32 privilegeStatus,
  2: list<Plugin> pluginList,
  3: string url
}

struct GetNewsCategoryListReq {
  1: bool isHome
}

struct GetNewsCategoryListRsp {
  1: list<Plugin> categoryList
}

struct GetUserProfilePluginListReq {
}

struct GetUserProfilePluginListRsp {
  1: list<Plugin> pluginList
}

struct Plugin {
  1: string jumpUrl,
  2: Count count,
  3: string iconUrl,
  4: string title,
  5: string content,
  6: string newKey,
  7: string key
}

enum PluginCountType {
  CountType_Null = 0,
  CountType_Dot = 1,
  CountType_Num = 2,
  CountType_Text = 3
}

struct SyncCountReq {
}

struct SyncCountRsp {
  1: list<Plugin> countList
}
