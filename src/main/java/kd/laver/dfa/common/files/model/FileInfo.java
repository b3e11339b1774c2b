/*
 * Describes one file to upload: its name, a FileType and an InputStream with the content. All
 * three fields are final and set once in the constructor. The stream is stored as given, and this
 * class neither reads it nor closes it.
 */
package kd.laver.dfa.common.files.model;

import java.io.InputStream;

/**
 * 待上传的文件：文件名、文件类型与内容
 */
public class FileInfo {

    private final String fileName;
    private final FileType fileType;
    private final InputStream inputStream;

    public FileInfo(String fileName, FileType fileType, InputStream inputStream) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * 文件类型，编码为扩展名
     */
    public enum FileType {
        DOCX("docx"), XLSX("xlsx"), PDF("pdf"), MD("md");

        private final String code;

        FileType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
