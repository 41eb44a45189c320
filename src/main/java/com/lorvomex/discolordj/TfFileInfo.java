package com.lorvomex.discolordj;

/**
 * One file entry shown by FileInfoAdapter. Two entries are equal when their names are.
 */
public class TfFileInfo {
    private final String name;

    public TfFileInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TfFileInfo)) {
            return false;
        }
        String other = ((TfFileInfo) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
