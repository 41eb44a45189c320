// A small stand-in for the chip vendor's Bluetooth SDK (a device link): the device's file tree.
package com.jieli.bluetooth.rcsp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file tree of the device's media (TF card, USB). In this stand-in the media of device index n
 * is the folder {@code <app files dir>/n/}; a file or folder's cluster index is the hash of its
 * path inside that folder, so the root's is 0.
 */
public class JL_BluetoothRcspDeviceMusic {

    /**
     * Reads one page of the folder {@code path} names, starting at its 1-based start index, into
     * {@code out}, files and folders by name; returns true when the page reaches the folder's end.
     */
    static boolean readPage(File mediaDir, JL_DevicePath path, int pageSize, List<JL_FileInfoItem> out) {
        String dirPath = path.relativePath();
        File[] files = new File(mediaDir, dirPath).listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        int from = Math.max(path.startIndex - 1, 0);
        int to = Math.min(from + pageSize, files.length);
        for (int i = from; i < to; i++) {
            String name = files[i].getName();
            out.add(new JL_FileInfoItem(name, files[i].isFile(), (dirPath + name).hashCode()));
        }
        return to >= files.length;
    }

    /**
     * One entry of a folder.
     */
    public static class JL_FileInfoItem {
        private final String fileName;
        private final boolean regFile;
        private final int custerIndex;

        JL_FileInfoItem(String fileName, boolean regFile, int custerIndex) {
            this.fileName = fileName;
            this.regFile = regFile;
            this.custerIndex = custerIndex;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * @return true for a file, false for a folder
         */
        public boolean isRegFile() {
            return regFile;
        }

        public int getCusterIndex() {
            return custerIndex;
        }
    }

    /**
     * A folder of the device (the folders from the root down) and where its next page starts.
     */
    public static class JL_DevicePath {
        private final List<JL_FileInfoItem> dirs = new ArrayList<>();
        private int startIndex = 1;

        JL_DevicePath() {
        }

        JL_DevicePath copy() {
            JL_DevicePath path = new JL_DevicePath();
            path.dirs.addAll(dirs);
            path.startIndex = startIndex;
            return path;
        }

        /**
         * "root/" then each folder's name followed by "/".
         */
        public String getPathString() {
            return "root/" + relativePath();
        }

        /**
         * Each folder's name followed by "/": the folder's path inside the medium.
         */
        String relativePath() {
            StringBuilder path = new StringBuilder();
            for (JL_FileInfoItem dir : dirs) {
                path.append(dir.getFileName()).append('/');
            }
            return path.toString();
        }

        /**
         * Enters the folder {@code dir}, from its first entry.
         */
        public void append(JL_FileInfoItem dir) {
            dirs.add(dir);
            startIndex = 1;
        }

        /**
         * Goes up to the parent folder, from its first entry; stays at the root.
         */
        public void back() {
            if (!dirs.isEmpty()) {
                dirs.remove(dirs.size() - 1);
            }
            startIndex = 1;
        }

        /**
         * @param startIndex the 1-based index of the first entry the next page holds
         */
        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        /**
         * The cluster index of the current folder, 0 at the root.
         */
        public int getCurrentDirIndex() {
            return dirs.isEmpty() ? 0 : dirs.get(dirs.size() - 1).getCusterIndex();
        }
    }
}
