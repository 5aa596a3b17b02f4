// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.lang;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * The value, or the default when the value is blank.
     */
    public static String getValue(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value;
    }
}
