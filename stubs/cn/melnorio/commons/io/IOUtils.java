// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.io;

public class IOUtils extends org.apache.commons.io.IOUtils {
}
