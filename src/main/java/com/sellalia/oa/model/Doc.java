/*
 * Describes one entry of a cloud document listing, either a directory or a file, with its name,
 * id, url, directory path, separate JSON strings for file and directory use, a selection flag, and
 * its size. setSize stores the size as a display label and as the exact byte count together. The
 * exact count has no public setter, so setSize is the only way to change it. Other accessors store
 * values unchanged, and the type stays null until setType is called.
 */
package com.sellalia.oa.model;

/**
 * 云端文档
 */
public class Doc {

    /**
     * file type
     */
    public enum FileType {

        // directory
        TYPE_DIR(0),
        // file
        TYPE_FILE(1);

        /**
         * Numeric code for the type, 0 for a directory and 1 for a file; the constructor argument
         * replaces the initializer.
         */
        public int value = 0;

        private FileType(int value) {
            this.value = value;
        }
    }

    private String mName;
    private String mId;
    private FileType mType;
    private String mUrl;
    private String mDirPath;
    private String mJSONStrForFile;
    private String mJSONStrForDir;
    private String mSize;
    private long mExactSize;
    private boolean mIsSelected;

    public String getSize() {
        return mSize;
    }

    /**
     * Uses 1024 steps with inclusive thresholds and one decimal in the default locale. For
     * example, 2048 gives (2.0KB), 3145728 gives (3.0MB) and 0 gives (0.0B).
     */
    public void setSize(long lSize) {
        Double temp;
        if (lSize >= 1024 * 1024) {
            temp = (double) lSize / (1024 * 1024);
            String Size = String.format("%.1f", temp);
            this.mSize = "(" + Size + "MB)";
        } else if (lSize >= 1024) {
            temp = (double) lSize / 1024;
            String Size = String.format("%.1f", temp);
            this.mSize = "(" + Size + "KB)";
        } else {
            temp = (double) lSize;
            String Size = String.format("%.1f",temp);
            this.mSize = "(" + Size+ "B)";
        }
        setExactSize(lSize);
    }

    public String getName() {
        return mName;
    }

    public void setName(String fileName) {
        this.mName = fileName;
    }

    public FileType getType() {
        return mType;
    }

    public void setType(FileType type) {
        this.mType = type;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String dirPath) {
        this.mDirPath = dirPath;
    }

    public String getJSONStrForFile() {
        return mJSONStrForFile;
    }

    public void setJSONStrForFile(String jSONString) {
        this.mJSONStrForFile = jSONString;
    }

    public String getJSONStrForDir() {
        return mJSONStrForDir;
    }

    public void setJSONStrForDir(String jSONStrForDir) {
        this.mJSONStrForDir = jSONStrForDir;
    }

    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public long getExactSize() {
        return mExactSize;
    }

    private void setExactSize(long exactSize) {
        this.mExactSize = exactSize;
    }
}
