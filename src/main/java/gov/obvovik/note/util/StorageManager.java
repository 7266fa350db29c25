/*
 * Builds the app's directory layout, either under the app cache directory or under a fixed app
 * folder on external storage, and hands out paths in it, creating directories on demand. A lazily
 * created shared instance picks the storage mode once at construction, from whether external
 * storage is mounted; setStorageMode can change it later. Each per-book path getter then chooses
 * the cache base or the external base. Getters whose result ends in a separator expect callers to
 * append a file name directly. The static helpers list, match, size-compare, read and delete
 * files, and the clear methods reach the download root through the shared instance.
 */
package gov.obvovik.note.util;

import android.content.Context;
import android.os.Environment;

import gov.obvovik.note.AppContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：用代码执行对文件目录的管理
 */
public class StorageManager {
    // 仅保存了internal和external的目录名，具体的区分在本类中完成
    private final int modeExternal = 0;
    /**
     * storageMode takes only these two values, and setStorageMode receives them as the ints 0 and
     * 1.
     */
    private final int modeInternal = 1;
    private static StorageManager instance;
    /**
     * Read by the branching getters to choose the cache-dir path or the external path.
     */
    private int storageMode = modeExternal;

    /**
     * Most directories come in pairs: the external form, and a Cache form under the app's cache
     * dir that is used in internal mode.
     */
    private String downloadDir;// 下载目录
    private String downloadCacheDir;
    private String pictureDir;// 书籍图片
    private String pictureCacheDir;
    private String soundDir;// 书籍音频
    private String soundCacheDir;
    private String tempDir;// 书籍音频编辑时的临时目录
    private String tempCacheDir;
    private String imageDir;
    private String fileCacheDir;
    private String fontDir;
    /**
     * Overwritten on each getNoveldownPath call; nothing else here reads it.
     */
    private String noveldownPath;
    public StorageManager() {
        // getCacheDir is called on whatever AppContext.getContext returns, so that context must be
        // available before the first getInstance call.
        String sysCacheDir = AppContext.getContext().getCacheDir()
                .getAbsolutePath();
        // All external paths are built from this root plus one fixed app folder; only the Cache
        // forms stay inside the app's own cache directory.
        String sysFilesDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        // 下载目录
        downloadCacheDir = sysCacheDir + File.separator + "download";
        downloadDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator + "download";

        // 书籍图片
        pictureCacheDir = sysCacheDir + File.separator + "Picture";
        pictureDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator + "Picture";

        // 书籍音频
        soundCacheDir = sysCacheDir + File.separator + "Sound";
        soundDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator
                + "Sound";

        // 书籍音频编辑时的临时目录
        tempCacheDir = sysCacheDir + File.separator + "Temp";
        tempDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator + "Temp";

        // fileCacheDir, fontDir and imageDir have no cache-dir form, so their getters return
        // external paths in either mode.
        fileCacheDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator
                +"filecache";

        //字体存放目录
        fontDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator + "fonts";

        imageDir = sysFilesDir + File.separator + "JinJiangReader" + File.separator + "images";


        // The mode is fixed here from the mount state at construction, and is only re-checked when
        // setStorageMode is called with modeExternal.
        storageMode = detectStorageMode();
    }

    /**
     * Created on the first call; later calls return the same object, so a mode change made through
     * it affects the static helpers, which all use this instance.
     */
    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * Creates the folder and any missing parents before returning, and appends a separator so
     * callers can add a file name directly.
     */
    public String getImageDir() {
        String dir = imageDir;
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        dir = dir + File.separator;
        return dir;
    }

    public String getFontDir() {
        String dir;
        // Both branches give fontDir, so the font path does not depend on storageMode.
        if (storageMode == modeInternal) {
            dir = fontDir;
        } else {
            dir = fontDir;
        }

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        dir = dir + File.separator;
        return dir;
    }

    public String getFileCacheDir() {
        String dir;
        if (storageMode == modeInternal) {
            // As with fonts, both branches give the same external path.
            dir = fileCacheDir;
        } else {
            dir = fileCacheDir;
        }

        File f = new File(dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }

        dir = dir + File.separator;
        return dir;
    }


    // 获取手机照片相册目录
    public String getCameraDir() {
        String dir;

        String relaDir = "DCIM/Camera/";
        // In internal mode the result has no trailing separator (<cache>/Camera), while in
        // external mode it ends in DCIM/Camera/, so callers must handle both forms.
        if (storageMode == modeInternal) {
            dir = AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator;
            dir += "Camera";
        } else {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            dir = dir + File.separator + relaDir;
        }

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        return dir;
    }

    public String getPictureDir(long bid) {
        // 图片既可以放在内部存储中，也可以放在外部存储中
        String dir;

        // The book id becomes a subfolder; for example, bid 42 in external mode gives <external
        // root>/<app folder>/Picture/42/.
        if (storageMode == modeInternal) {
            dir = pictureCacheDir + File.separator + String.valueOf(bid);
        } else {
            dir = pictureDir + File.separator + String.valueOf(bid);
        }

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        return dir + File.separator;
    }

    public File createTempAudioFile(long bid) {
        String dir;

        // Each book gets its own temp folder, chosen the same way as the picture and sound
        // folders.
        if (storageMode == modeInternal) {
            dir = tempCacheDir + File.separator + String.valueOf(bid);
        } else {
            dir = tempDir + File.separator + String.valueOf(bid);
        }

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        try {
            // 首先删除该书中以前录制的临时音频文件
            File[] subs = f.listFiles();
            // Any earlier non-hidden plain file whose name contains .au anywhere, not only at the
            // end, is deleted first, so repeated calls do not pile up temp recordings for a book.
            if (subs != null && subs.length > 0) {
                for (int no = 0; no < subs.length; no++) {
                    File s = subs[no];

                    if (!s.isFile()) {
                        continue;
                    }

                    if (s.isHidden()) {
                        continue;
                    }

                    String filename = s.getName();
                    if (filename.indexOf(".au") != -1) {
                        s.delete();
                    }
                }
            }

            // createTempFile picks a random name of the form temp<random>.au and creates the empty
            // file.
            File file = File.createTempFile(
                    "temp", ".au", f);// createTempFile()函数自己生成的文件名，随机文件名的，所以不用检测文件是否以前生成过
            return file;
        } catch (Exception e) {
            // Any failure, including an IOException from createTempFile, gives null.
            return null;
        }
    }


    /**** 以下是路径相关函数 ****/

    public String getNoveldownPath() {
        // Recomputed on every call from the current root, so it follows storage mode changes.
        noveldownPath = getRootDir() + "/noveldown";

        return noveldownPath;
    }
    /**
     * Returns the string "1" when any entry in noveldown/<bookid> under the download root has a
     * name containing jctSuffix. Otherwise it returns "0", including when the folder is missing or
     * an exception is caught.
     */
    public String getNoveldownStatus(String bookid) {
        try {
            // The shared instance's storage mode decides the root here, not this object's.
            StorageManager storageManager = StorageManager.getInstance();

            String path = storageManager.getRootDir() + "noveldown/" + bookid;
            File dir = new File(path);

            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        String name = file.getName();
                        if (name.contains(jctSuffix)) {
                            return "1";
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }

    // 下载根目录
    public  String getRootDir() {
        String dir;

        // The clear helpers and getUserPhotosDir build their folders (noveldown, novelcache,
        // imgcache, userphotos) under this root.
        if (storageMode == modeInternal) {
            dir = downloadCacheDir;
        } else {
            dir = downloadDir;
        }

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        dir = dir + File.separator;
        return dir;
    }

    public String getSoundDir(long bid) {
        String dir;

        if (storageMode == modeInternal) {
            dir = soundCacheDir + File.separator
                    + String.valueOf(bid);
        } else {
            dir = soundDir + File.separator
                    + String.valueOf(bid);
        }

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        dir = dir + File.separator;

        return dir;
    }

    /**** 以上是路径相关函数 ****/

    /**** 以下是文件管理的函数 ****/

    private boolean isMatching(String path, String suffix, String filterFileName,
                               String excludingStr) {
        // All three filters are optional: a null or empty one is skipped, and a path must pass
        // every one that is given.
        if (path == null)
            return false;

        // 后缀的文件名
        if (suffix != null && suffix.length() > 0) {
            // The extension is the text after the last dot, lowercased, so suffix must be
            // lowercase and have no dot: "txt" matches /a/B.TXT. With no dot, lastIndexOf gives -1
            // and the whole lowercased path is compared.
            String sfx = path.substring(path.lastIndexOf(".") + 1, path.length());
            sfx = sfx.toLowerCase();
            if (!sfx.equals(suffix)) {
                return false;
            }
        }

        // 包括的文件名
        if (filterFileName != null && filterFileName.length() > 0) {
            // The include and exclude strings are tested against the full path, so a match in a
            // folder name counts too.
            if (path.contains(filterFileName) == false)
                return false;
        }

        // 不包括的文件名
        if (excludingStr != null && excludingStr.length() > 0) {
            if (path.contains(excludingStr))
                return false;
        }

        return true;
    }

    /**
     * Treats the copy as done when the target's length equals the resource stream's available()
     * count; contents are not compared. A missing target has length 0, so it counts as copied only
     * against an empty source. targetFile needs a parent component, because getParentFile is
     * dereferenced outside the try.
     */
    public static boolean isRawResourceCopied(Context context, int rawResId,
                                              String targetFile) {
        File f = new File(targetFile);

        if (!f.getParentFile().exists()) {
            return false;
        }

        long targetSize = f.length();

        InputStream is = null;
        boolean isCopied = false;
        try {
            is = context.getResources().openRawResource(rawResId);
            // available() stands in for the total resource size in this comparison.
            long sourceSize = is.available();
            is.close();
            is = null;

            if (sourceSize == targetSize)
                isCopied = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCopied;
    }

    public static boolean isAssetCopied(Context context, String assetPath,
                                        String targetFile) {
        // Same size-only check as isRawResourceCopied, with an asset as the source.
        File f = new File(targetFile);

        if (!f.getParentFile().exists()) {
            return false;
        }

        long targetSize = f.length();

        InputStream is = null;
        boolean isCopied = false;
        try {
            is = context.getResources().getAssets()
                    .open(assetPath);
            long sourceSize = is.available();
            is.close();
            is = null;

            if (sourceSize == targetSize)
                isCopied = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCopied;
    }

    /**
     * Fixed names and suffixes; jctSuffix is used by getNoveldownStatus and secondSuffix by
     * listSecondaryFiles.
     */
    public static String thumbFileName = "thumb.png";
    public static String displayFileName = "display.png";
    public static String soundFileName = "sound.mp3";
    public static String jctSuffix = ".jct";
    public static String secondSuffix = ".2nd";
    public static String txtSuffix = ".txt";

    /**
     * Walks depth-first. Each subfolder is cleaned first, and is then itself deleted if its
     * lastModified is older than time and delete succeeds, which for a folder needs it to be
     * empty. The returned count includes deleted folders. For example, passing now minus one day
     * in milliseconds removes entries last modified more than a day ago.
     */
    public static int deleteOlderFiles(File f, long time) {
        // 删除某个目录下所有早于time的文件，但不删除该目录
        int deleteNums = 0;

        if (f == null) {
            return deleteNums;
        }

        if (!f.isDirectory()) {
            return deleteNums;
        }

        try {
            File[] subs = f.listFiles();
            // A null from listFiles throws here; the catch then returns the count reached so far.
            int len = subs.length;
            for (int i = 0; i < len; i++) {
                File sub = subs[i];

                if (sub.isDirectory()) {
                    deleteNums = deleteNums + deleteOlderFiles(sub, time);
                }

                long lastModified = sub.lastModified();
                if (lastModified < time) {
                    boolean success = sub.delete();
                    if (success)
                        deleteNums++;
                }
            }

            return deleteNums;
        } catch (Exception e) {
            e.printStackTrace();
            return deleteNums;
        }
    }

    public static void deleteRecursively(File f) {
        // 如果是目录，删除所有file后，最终都会删除该目录
        if (!f.exists())
            return;

        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            // Children go first because File.delete removes a directory only when it is empty.
            for (int i = 0; i < files.length; i++) {
                File ff = files[i];
                deleteRecursively(ff);
            }

            f.delete();
        }
    }

    /**
     * Deletes only the plain files directly inside noveldown/<bookid>; subfolders and the book
     * folder remain.
     */
    public static void clearNoveldownBook(String bookid) {
        try {
            StorageManager storageManager = StorageManager.getInstance();

            String path = storageManager.getRootDir() + "noveldown/" + bookid;
            File dir = new File(path);

            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the plain files one level deep in imgcache under the download root.
     */
    public static void clearImageCache() {
        try {
            StorageManager storageManager = StorageManager.getInstance();

            String path = storageManager.getRootDir() + "imgcache";
            File dir = new File(path);

            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties each book subfolder of novelcache one level deep. The subfolders themselves, and any
     * files lying directly in novelcache, are left.
     */
    public static void clearNovelCache() {
        try {
            StorageManager storageManager = StorageManager.getInstance();

            String path = storageManager.getRootDir() + "novelcache";
            File dir = new File(path);

            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) {
                            File[] subFiles = file.listFiles();
                            if (subFiles != null) {
                                for (int j = 0; j < subFiles.length; j++) {
                                    File subFile = subFiles[j];
                                    if (subFile.isFile()) {
                                        subFile.delete();
                                    }
                                }
                            }
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearChildren(File f) {
        // 删除某个目录下的所有文件，但不删除该目录
        if (!f.exists())
            return;

        // A plain file passed in is itself deleted.
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                File ff = files[i];
                deleteRecursively(ff);
            }
        }
    }

    /**
     * Returns null for a null, empty or missing path. Otherwise the buffer is sized by available()
     * and filled by one read call.
     */
    public static byte[] readFileBytes(String file) {
        if (file == null || file.length() <= 0) {
            return null;
        }

        byte[] buffer = null;

        try {
            File f = new File(file);
            if (!f.exists()) {
                return null;
            }

            InputStream in = new FileInputStream(f);

            // Read the entire file into a local byte buffer.
            buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            in = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }

    public List<String> listFontFiles() {
        // 列出目录下的所有字体文件全路径（已经过滤了非TTF文件）
        List<String> files = null;

        try {
            StorageManager storageManager = StorageManager.getInstance();

            String fontDir = storageManager.getFontDir();
            File dir = new File(fontDir);

            // null means the folder is missing or could not be listed, while an empty list means
            // it holds no .ttf files.
            if (!dir.isDirectory()) {
                return files;
            }

            File[] listfiles = dir.listFiles();
            if (listfiles == null) {
                return files;
            }

            int len = listfiles.length;

            files = new ArrayList<String>();

            for (int i = 0; i < len; i++) {
                File file = listfiles[i];

                String fileName = file.getName();

                fileName = fileName.toLowerCase();
                // The check is case-insensitive, so Song.TTF is kept, and the original name is
                // used in the returned path.
                if (!fileName.endsWith(".ttf"))
                    continue;
                if (!file.isFile())
                    continue;

                String fontPath = fontDir + file.getName();
                files.add(fontPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return files;
    }

    // 字体目录下的第一个文件若为ttf字体，则作为默认字体
    public String findFontFile() {
        String fontPath = null;

        try {
            StorageManager storageManager = StorageManager.getInstance();

            String fontDir = storageManager.getFontDir();
            File dir = new File(fontDir);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return fontPath;
                }

                // Only index 0 is examined. An empty folder makes files[0] throw, and the catch
                // turns that into a null result. File.listFiles guarantees no order, so the first
                // entry is whatever the platform returns.
                int len = 1;

                for (int i = 0; i < len; i++) {
                    File file = files[i];
                    String fileName = file.getName();

                    fileName = fileName.toLowerCase();
                    if (fileName.endsWith(".ttf")) {
                        fontPath = fontDir + file.getName();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fontPath;
    }

    public List<String> listSecondaryFiles(String path) {
        // 列出目录下文件名包含.2nd的所有文件名
        List<String> files = null;

        try {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                return files;
            }

            File[] listfiles = dir.listFiles();
            if (listfiles == null) {
                return files;
            }

            int len = listfiles.length;

            files = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                File file = listfiles[i];

                String fileName = file.getName();

                if (fileName.contains(secondSuffix)) {
                    // Adds the bare name, not the full path, unlike listFontFiles.
                    files.add(fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return files;
    }

    public ArrayList<String> listFilteredFiles(String path, String suffix,
                                               String filterFileName, String excludingStr) {
        // 列出目录下的所有符合特定文件名条件的全部路径
        ArrayList<String> files = new ArrayList<String>();

        if (path == null)
            return files;

        File dir = new File(path);
        if (!dir.isDirectory()) {
            return files;
        }

        File[] listfiles = dir.listFiles();

        int len = listfiles.length;

        for (int i = 0; i < len; i++) {
            File file = listfiles[i];

            String filePath = file.getPath();
            // Each full path is tested by isMatching; the result keeps listFiles order.
            if (isMatching(filePath, suffix, filterFileName, excludingStr)) {
                files.add(filePath);
            }
        }

        return files;
    }

    /**
     * Clears the plain files of novelcache/<bookid>, then the book's noveldown files through
     * clearNoveldownBook.
     */
    public static void clearNovelCacheBook(String bookid) {

        try {

            StorageManager storageManager = StorageManager.getInstance();

            String path = storageManager.getRootDir() + "novelcache/" + bookid;
            File dir = new File(path);

            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }

            }


            StorageManager.clearNoveldownBook(bookid);

        }catch (Exception e) {

            e.printStackTrace();

        }



    }




    /**** 以下是文件相关函数 ****/

    public Boolean checkFileExists(String path) {
        // Null gives false. This returns a boxed Boolean, while fileExists and isFilePresent
        // return primitives; isFilePresent also accepts null, but fileExists needs a non-null
        // path.
        if (path == null) {
            return false;
        }

        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }

    }

    public boolean fileExists(String strFile) {// 检查文件是否存在

        File f = new File(strFile);

        return f.exists();// 存在返回true 反之返回false
    }

    public boolean moveFile(String fromDir, String filename,
                            String toDir, String toname) {
        // fromDir and toDir must end with a separator because names are appended directly,
        // e.g. "/a/" + "b.txt". mkdir creates only the last level of toDir.
        File sourceFile = new File(fromDir + filename);
        if (!sourceFile.exists())
            return false;

        File targetDir = new File(toDir);
        if (!targetDir.isDirectory()) {
            targetDir.mkdir();
        }

        String targetPath = toDir + toname;

        File targetFile = new File(targetPath);// 新建文件

        // renameTo returns false when the platform cannot move the file, for example across
        // filesystems; the source is then left where it was.
        if (!sourceFile.renameTo(targetFile)) {// 移动文件
            return false;
        }

        if (sourceFile.exists()) {
            sourceFile.delete();
        }

        return true;
    }

    /**
     * 功能：设置存储模式，外部存储卡不可用时使用内部存储
     *
     * @param mode
     * @return void
     */
    public void setStorageMode(int mode) {
        // Any value other than 0 or 1 leaves the mode unchanged. Asking for external falls back to
        // internal when nothing is mounted.
        if (mode == modeInternal) {
            storageMode = modeInternal;
        } else if (mode == modeExternal) {
            if (!hasExternalStorage()) {
                storageMode = modeInternal;
            } else {
                storageMode = modeExternal;
            }
        }
    }

    /**
     * 功能：检测外部存储卡是否已挂载
     *
     * @return 是否已挂载
     */
    public boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts; read-only media and every other state give false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    // 判断文件是否存在
    public boolean isFilePresent(String file) {
        if (file == null)
            return false;

        File f = new File(file);
        return f.exists();
    }

    /**
     * Copies the app database book_1.db to cp.db in the app folder on external storage with a
     * channel transfer. Nothing happens if the database file is absent, and errors are only
     * printed.
     */
    public void exportDatabase(Context context) {
        File dbPath = context.getDatabasePath("book_1.db");
        File dbfile = new File(dbPath.getPath());

        String sdcardstr = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File targetfile = new File(sdcardstr + "/JinJiangReader/cp.db");

        if (dbfile.exists()) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(targetfile);

                FileChannel src = new FileInputStream(dbfile).getChannel();
                FileChannel dst = fos.getChannel();

                src.transferTo(0, dbfile.length(), dst);
                src.close();
                dst.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能：创建指定的目录
     *
     * @param dir 创建的目录全称
     * @return 该目录
     */
    public File getOrCreateDir(String dir) {
        // mkdir creates only the last level, so the parent must already exist; the File is
        // returned whether or not creation worked.
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdir();
        }
        return f;
    }

    /**
     * 功能：获取录音文件，并创建其所在目录
     *
     * @param soundId 录音的ID
     * @param index   录音的序号
     * @return 录音文件
     */
    File getAudioFile(long soundId, long index) {
        // Builds <sound dir>/<soundId>/<index>.au; for example, soundId 7 and index 3 give
        // .../7/3.au. The folder is created, but the file is not.
        String dir;

        if (storageMode == modeInternal) {
            dir = soundCacheDir + File.separator
                    + String.valueOf(soundId);
        } else {
            dir = soundDir + File.separator
                    + String.valueOf(soundId);
        }

        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        File f = new File(file + File.separator + index + ".au");

        return f;
    }

    public boolean deleteFile(String path) {
        File file = new File(path);
        // true means the file existed, not that delete succeeded.
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    public void deleteFileQuietly(String path) {
        // The delete result and any exception are ignored, so a missing file is simply skipped.
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：清除旧的的语音文件
     *
     * @param soundId 录音的ID
     * @return void
     */
    public void clearSoundFiles(long soundId) {
        // Uses the same folder as getAudioFile and getSoundDir and deletes each entry in it; a
        // subfolder is removed only if it is already empty.
        String dir;

        if (storageMode == modeInternal) {
            dir = soundCacheDir + File.separator
                    + String.valueOf(soundId);
        } else {
            dir = soundDir + File.separator
                    + String.valueOf(soundId);
        }

        File file = new File(dir);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Guesses a text encoding, first from a byte order mark and then by scanning for UTF-8 byte
     * patterns. GBK is the result for empty files, undecided scans and read errors.
     */
    public String detectEncoding(File file) {
        String encoding = "GBK";
        byte[] buf = new byte[3];

        try {
            boolean checked = false;
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file));
            bis.mark(0);
            // Reads up to three bytes for the mark check; the UTF-16 marks need two bytes, the
            // UTF-8 mark three.
            int read = bis.read(buf, 0, 3);
            if (read == -1) {// 文件编码为 ANSI
                bis.close();
                return "GBK";
            } else if (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xFE) {
                encoding = "UTF-16LE";
                checked = true;
            } else if (buf[0] == (byte) 0xFE && buf[1] == (byte) 0xFF) {
                encoding = "UTF-16BE";
                checked = true;
            } else if (buf[0] == (byte) 0xEF && buf[1] == (byte) 0xBB
                    && buf[2] == (byte) 0xBF) {
                encoding = "UTF-8";
                checked = true;
            }

            // The scan continues after the bytes already read, since the stream is never reset.
            // Bytes below 0x80 are passed over. A byte of 0xF0 or above, or a lone 0x80-0xBF byte,
            // ends the scan as GBK. A 0xC0-0xDF lead followed by one 0x80-0xBF byte continues the
            // scan. A 0xE0-0xEF lead followed by two 0x80-0xBF bytes, such as E4 B8 AD, settles on
            // UTF-8.
            if (checked == false) {
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF)// 单独出现BF以下的，也算是GBK
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF)// 双字节 (0xC0 - 0xDF)
                            // (0x80 - 0xBF),也可能在GB编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                encoding = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encoding;
    }

    /**
     * Called from the constructor; mounted external storage gives modeExternal.
     */
    public int detectStorageMode() {
        // 检查外部存储能否使用
        if (hasExternalStorage()) {
            return modeExternal;
        }
        return modeInternal;
    }

    public String getUserPhotosDir() {
        // Builds <download root>/userphotos/ and creates it with its parents; any exception is
        // only printed, and the path is returned either way.
        String dir = getRootDir() + "userphotos/";
        try {

            File file = new File(dir);

            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dir;
    }
}
