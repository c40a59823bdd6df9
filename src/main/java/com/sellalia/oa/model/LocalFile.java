/*
 * Wraps a file on the device with a selection flag and a size label that setFile computes from the
 * file's length at the moment it is set.
 */
package com.sellalia.oa.model;

import java.io.File;

/**
 * 本地文件
 */
public class LocalFile {
    private File mFile;
    private boolean mIsSelected;
    private String mSize;

    public String getSize() {
        return mSize;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * The label is not refreshed if the file later changes size. A missing file has length 0 and
     * gets (0.0B), a null file throws NullPointerException, and 5242880 bytes gives (5.0MB).
     */
    public void setFile(File file) {
        this.mFile = file;
        Double temp;
        double lSize = this.mFile.length();
        if (lSize >= 1024 * 1024) {
            temp = lSize / (1024 * 1024);
            String Size = String.format("%.1f", temp);
            this.mSize = "(" + Size + "MB)";
        } else if (lSize >= 1024) {
            temp = lSize / 1024;
            String Size = String.format("%.1f", temp);
            this.mSize = "(" + Size + "KB)";
        } else {
            temp = lSize;
            String Size = String.format("%.1f",temp);
            this.mSize = "(" + Size+ "B)";
        }
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }
}
