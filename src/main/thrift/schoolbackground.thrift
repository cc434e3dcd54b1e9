// The app calls these two by their simple names from net/protocol/business, hence the namespace.
namespace java com.qualatec.cloudcampus.net.protocol.business

struct PostSchoolBackgroundImgReq {
  1: list<string> urlList
}

struct PostSchoolBackgroundImgRsp {
}
