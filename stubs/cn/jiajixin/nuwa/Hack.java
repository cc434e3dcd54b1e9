// Stand-in for the hot-patch marker class (only its Class object is referenced).
package cn.jiajixin.nuwa;

public class Hack {
}
