/*
 * Holds the file picker's result in one eagerly created, process-wide instance. The picker and its
 * caller read and change the same mutable list directly, with no copying.
 */
package com.ixmeto.filepicker;

import java.util.ArrayList;

/**
 * 文件选择的结果：FilePickerActivity选中的文件
 */
public class PickerManager {
    private static final PickerManager INSTANCE = new PickerManager();

    private final ArrayList<FileEntity> files = new ArrayList<>();

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<FileEntity> getFiles() {
        return files;
    }

    public static class FileEntity {
        private final String path;

        public FileEntity(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
