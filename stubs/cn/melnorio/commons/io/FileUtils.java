// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Writes the content as UTF-8, creating the parent folders.
     */
    public static void write(String path, String content) throws IOException {
        org.apache.commons.io.FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
    }
}
