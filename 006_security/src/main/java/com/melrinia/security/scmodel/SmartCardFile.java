/*
 * Path-based view of a file or directory on a card, with '/' as the separator and '/' alone as the
 * root. Each constructor builds the path and validates it through the card's SmartCardFileSystem.
 * The file system also answers the directory, listing, child and delete queries, and subclasses
 * supply listFiles.
 */
package com.melrinia.security.scmodel;

/**
 * Файл на Supplementary Device.
 *
 */
public abstract class SmartCardFile {

    protected final SmartCardFileSystem fileSystem;
    private String path;

    public SmartCardFile(SmartCard smartCard, String pathname) {
        fileSystem = smartCard.getFileSystem();
        // check signals an invalid path with IllegalArgumentException, so no object is created for
        // it.
        fileSystem.check(pathname);
        path = pathname;
    }

    public SmartCardFile(SmartCard smartCard, String parent, String child) {
        String pathname = parent + '/' + child;
        fileSystem = smartCard.getFileSystem();
        fileSystem.check(pathname);
        path = pathname;
    }

    public SmartCardFile(SmartCardFile parent, String child) {
        String pathname = parent.getPath();
        fileSystem = parent.fileSystem;
        // Skips the extra slash after the root, so the root plus "A" gives "/A", not "//A".
        if (!parent.isRoot()) pathname += '/';
        pathname += child;
        fileSystem.check(pathname);
        path = pathname;
    }

    public String getName() {
        // For "/A/B" gives "B"; for the root gives an empty string.
        return path.substring(path.lastIndexOf('/')+1);
    }

    public String getPath() {
        return path;
    }

    public char getSeparator()  {
        return '/';
    }

    public String getParent() {
        int index = path.lastIndexOf('/');
        // Returns null for the root and for top-level paths, because "/A" has its slash at index
        // 0; "/A/B" gives "/A".
        if (index <= 0) return null;
        return path.substring(0, index);
    }

    public boolean isRoot() {
        if (path.equals(String.valueOf('/'))) return true;
        return false;
    }

    public boolean isDirectory() {
        if (isRoot()) return true;
        return fileSystem.isDirectory(this);
    }

    public boolean isFile() throws SmartCardException {
        if (isRoot()) return false;
        return !fileSystem.isDirectory(this);
    }

    public String[] list() throws SmartCardException {
        if (isDirectory())
            try {
                return fileSystem.list(this);
            }
            catch (SmartCardException s) {
                // A FILE_NOT_FOUND from the file system is treated as an empty directory, and
                // other errors propagate. A non-directory returns null instead of an array.
                if (s.getCode() == SmartCardException.FILE_NOT_FOUND) return new String[0];
                else throw s;
            }
        return null;
    }

    public abstract SmartCardFile[] listFiles() throws SmartCardException;

    public String toString() {
        // The root is shown as "MF", and other files by their last path element.
        if (isRoot()) return "MF";
        else return getName();
    }

    public boolean hasChild() {
        return fileSystem.hasChild(this);
    }

    public boolean delete() {
        return fileSystem.delete(this);
    }
}
