// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.model;

/**
 * One generated file: the folder under the project root, its name and its text.
 */
public class Code {

    private final String relativeSavePath, fileName, content;

    public Code(String relativeSavePath, String fileName, String content) {
        this.relativeSavePath = relativeSavePath;
        this.fileName = fileName;
        this.content = content;
    }

    public String getRelativeSavePath() {
        return relativeSavePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }
}
