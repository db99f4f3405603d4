/*
 * Finds a native library by name in the working directory and the library search path, copies it
 * to a temporary file while computing its SHA-1 digest, and loads the copy only when that digest
 * is listed for the library in a fixed table. The public loadLibrary walks the path with
 * LibraryFilter and hands the first match to the private overload. That overload copies, hashes,
 * checks and loads the library, then removes leftover copies with TmpFilter. The digest table is
 * filled in the static initializer before any call can use it, and libraryExists runs the same
 * kind of search without loading anything.
 */
package com.solretro.jpcsc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Utility class for locating and loading native libraries.
 */
public class Utils
{
    /**
     * Selects temporary copies, that is names that begin with the given prefix and end in ".tmp",
     * the shape File.createTempFile gives when the library name is the prefix.
     */
    private static class TmpFilter implements FilenameFilter
    {
        private String prefix;

        public boolean accept(File dir, String name)
        {
            if (name.startsWith(prefix))
            {
                if (name.endsWith(".tmp"))
                {
                    return true;
                }
            }
            return false;
        }

        public TmpFilter(String p)
        {
            prefix = p;
        }
    }

    /**
     * Matches the names a library can have on disk: for "foo" it accepts "foo.dll", "libfoo.so"
     * and versioned names such as "libfoo.so.1".
     */
    private static class LibraryFilter implements FilenameFilter
    {
        private String libname;
        private String winname;
        private String unixname;

        public boolean accept(File dir, String name)
        {
            if (name.equals(winname))
            {
                return true;
            }
            if (name.equals(unixname))
            {
                return true;
            }
            // The trailing dot lets versioned names through while keeping "libfoo.sox" from
            // matching.
            if (name.startsWith(unixname + "."))
            {
                return true;
            }
            return false;
        }

        public LibraryFilter(String library)
        {
            libname = library;
            winname = libname + ".dll";
            unixname = "lib" + libname + ".so";
        }
    }

    /**
     * Turns bytes into uppercase hex, two characters per byte, so a digest can be compared with
     * the table entries; null input gives null.
     */
    private static String bytesToHex(byte[] b)
    {
        if (b == null)
        {

            return null;
        }

        StringBuffer d = new StringBuffer(b.length << 1);

        for (int i = 0; i < b.length; i++)
        {

            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints as "ff"
            // rather than "ffffffff".
            int v = (int) b[i] & 0xFF;
            String t = Integer.toHexString(v);

            // toHexString drops leading zeros, so 0x0A gives "a", which is padded to "0a".
            if (t.length() == 1)
            {

                d.append('0');
            }

            d.append(t);
        }

        return d.toString().toUpperCase();
    }

    /**
     * All members are static, so instances are not allowed.
     */
    private Utils()
    {
    }

    // Loads the first matching library found on the search path via a temporary copy
    public static String loadLibrary(String libName)
    {
        String pathName = System.getProperty("java.library.path");
        if (pathName == null)
        {
            // With no java.library.path, the search falls back to the working directory and the
            // com.ms.sysdir and com.ms.windir properties.
            pathName = System.getProperty("user.dir") + File.pathSeparator
                    + System.getProperty("com.ms.sysdir") + File.pathSeparator
                    + System.getProperty("com.ms.windir");
        }
        else
        {
            // The working directory comes first, so a matching library there wins over any on the
            // library path.
            pathName = System.getProperty("user.dir") + File.pathSeparator
                    + pathName;
        }
        StringTokenizer path = new StringTokenizer(pathName, File.pathSeparator);
        while (path.hasMoreTokens())
        {
            String pathEntry = path.nextToken();
            File dir = new File(pathEntry);
            // Only the first directory holding a match is used, and within it flist[0] is taken;
            // File.list gives no guaranteed order when several names match.
            String[] flist = dir.list(new LibraryFilter(libName));
            if (flist != null && flist.length != 0)
            {
                try
                {
                    return loadLibrary(libName, new File(dir, flist[0]));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure in copying, checking or loading, including a checksum mismatch,
                    // becomes an UnsatisfiedLinkError with the exception's text, and later path
                    // entries are not tried.
                    throw new UnsatisfiedLinkError(e + "");
                }
            }
        }
        throw new UnsatisfiedLinkError(libName);
    }

    /**
     * Searches only java.library.path, without the working directory that loadLibrary adds, and
     * reports whether a matching file exists; nothing is loaded or verified.
     */
    public static boolean libraryExists(String libName)
    {
        String pathName = System.getProperty("java.library.path");
        StringTokenizer path = new StringTokenizer(pathName, File.pathSeparator);
        while (path.hasMoreTokens())
        {
            String pathEntry = path.nextToken();
            File dir = new File(pathEntry);
            String[] flist = dir.list(new LibraryFilter(libName));
            if (flist != null && flist.length != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the uppercase hex SHA-1 of the loaded copy; throws IOException when the library has
     * no table entry or its digest matches none of the entries.
     */
    private static String loadLibrary(String libName, File libFile) throws IOException, NoSuchAlgorithmException
    {
        // Determine the tmp directory
        String tmpdir = System.getProperty("java.io.tmpdir");
        if (tmpdir == null)
        {
            tmpdir = System.getProperty("user.home");
        }
        File tmpDir = new File(tmpdir);
        // File.createTempFile needs a prefix of at least three characters, so a shorter library
        // name makes this throw.
        File file = File.createTempFile(libName, ".tmp", tmpDir);
        String path = libFile.getAbsolutePath();
        String key;
        // The key is built from the library name, not the file name, so "libfoo.so.1" is looked up
        // as "foo.so".
        if (path.endsWith(".dll"))
        {
            key = libName + ".dll";
        }
        else
        {
            key = libName + ".so";
        }
        String[] checksum = (String[])crc.get(key);

        MessageDigest shaDigest = MessageDigest.getInstance("SHA-1");

        BufferedInputStream is = new BufferedInputStream(new FileInputStream(libFile));
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try
        {
            byte[] buffer = new byte[1024];
            int read;
            // The digest is updated from the same buffer that is written, so the hash covers
            // exactly the bytes of the copy.
            while ((read = is.read(buffer)) >= 0)
            {
                os.write(buffer, 0, read);
                shaDigest.update(buffer, 0, read);
            }
        }
        finally
        {
            // The streams are closed even when reading or writing fails.
            os.flush();
            os.close();
            is.close();
        }
        String digest = bytesToHex(shaDigest.digest());
        // A rejected copy is removed before the exception, so it never reaches System.load.
        if (checksum == null || !matchesChecksum(checksum, digest))
        {
            file.delete();
            throw new IOException("Checksum mismatch for " + path);
        }
        // The temporary copy is loaded, not libFile itself, so the loaded bytes are the ones that
        // were hashed.
        System.load(file.getAbsolutePath());

        // Removes every file in the temp directory whose name starts with the library name and
        // ends in ".tmp", which includes the copy just loaded and copies from earlier calls.
        deleteTmpFiles(tmpDir, libName);

        return digest;
    }

    /**
     * The comparison ignores case, so lowercase table entries would also match the uppercase
     * digest.
     */
    private static boolean matchesChecksum(String[] checksum, String digest)
    {
        for (int i = 0; i < checksum.length; i++)
        {
            if (checksum[i].equalsIgnoreCase(digest))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * -1 means the counter has not been seeded yet; createTmpFile seeds it on first use.
     */
    private static int counter = -1;

    private static File createTmpFile(File dir, String prefix)
    {
        if (counter == -1)
        {
            counter = new Random().nextInt();
            // Only the 16 least significant bits are used in the tmp file name
            counter &= 0xFFFF;
        }

        // For example, a random value of 0x12345678 is masked to 0x5678 (22136), so the first name
        // is prefix + "22137.tmp", and each later call adds one.
        counter++;
        String name = prefix + Integer.toString(counter) + ".tmp";
        return new File(dir, name);
    }

    private static void deleteTmpFiles(File dir, String prefix)
    {
        String names[] = dir.list(new TmpFilter(prefix));
        for (int i=0; i<names.length; i++)
        {
            File f = new File(dir, names[i]);
            f.delete();
        }
    }

    // Known SHA-1 digests of the native libraries, keyed by file name
    private static Hashtable crc = new Hashtable();
    /**
     * Each key is a library file name as built in loadLibrary, and each value holds the hex SHA-1
     * digests accepted for it; a copy that matches any one of them passes.
     */
    static
    {
        crc.put("bjnidisp.dll", new String[] {"BF388044FA21227DABA7D2B46D26F35DFA367EC4"});
        crc.put("crypto-c.dll", new String[] {"FA5180ABF85C892FCC5FDAF2262D412CD757035B"});
        crc.put("ibank2agava.dll", new String[] {"2322C9395716B1D6C91BA77520A4910066EDC282"});
        crc.put("ibank2ccom.dll", new String[] {"9640876A46ECD909C9F4AA5350EC52EF0A89B755",
                                                "A98521FFD2A84491D470045B70B9DE697C411B9C"});
        crc.put("bjnidisp.so",
                new String[] {"9D5E99280866116D92F8DFD0C2CF2D1A0074E32B",
                              "9ECFA37F2859CDA8F4E064C7F201E17191F52541",
                              "C71DF419680304B038DE115EDA9A7510C971C451"});
        crc.put("crypto-c.so",
                new String[] {"0CEA2C4EC0C289D70E84A5CC337DDD7F3AF57FE9",
                              "CEE5B9F854C9B3C746E78C8C983AA91AA2E5AA1A",
                              "049C813549DF2EDB557E2EBF2B800AD61CFCD321"});
        crc.put("ibank2agava.so",
                new String[] {"5585282F99A1EBCA770DE42E94E8F143944F4D62",
                              "752642E6C406A8FA7C9C534761706C14F7099F8B"});
        crc.put("ibank2ccom.so",
                new String[] {"D52427A0FC542ABEAACD8BDD0E305831EAA009F0",
                              "7CAA264C480A72CFB882177B19A7EAA486733FB0"});
        crc.put("jpcsc.so",
                new String[] {"B13892948815E70789115EC140631097E115A95E"});
    }
}
