/*
 * Static helpers for files under app and external storage paths. They save bitmaps as size-capped
 * JPEGs, write and append text, and read and write raw bytes. They can also store text
 * DES-encrypted through DesCipher with Base64. Most methods take a directory and a file name, join
 * them with exactly one "/", and create the directory first when writing. Failures mostly come
 * back as false, null, an empty string or a one-byte array rather than as exceptions.
 * findFirstFileInDir stores a base name in static state, and getCurrentFileName returns it later,
 * so the find call must run first.
 */
package gov.obvovik.note.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.UUID;

public class FileUtil {
    /**
     * Names of sub-directories under the app's files directory, used by getTempDirPath,
     * getDocumentDirPath and getCacheDirPath.
     */
    private static final String TEMP_DIR_NAME = "temp";
    private static final String DOCUMENT_DIR_NAME = "document";
    private static final String CACHE_DIR_NAME = "cache";

    /**
     * Base name of the file last found by findFirstFileInDir; an empty value means none has been
     * found yet.
     */
    private static String firstFileBaseName = "";

    /***
     * img，将图片保存为文件
     * @param bitmap
     *      位图
     * @param dirPath
     *      存放文件的目录路径
     * @param maxFileSize
     *      最大尺寸
     * @param fileExt
     *      文件扩展名
     * @return
     *      文件路径
     */
    public static String saveBitmap(Bitmap bitmap, String dirPath, int maxFileSize, String fileExt) {
        if(null == bitmap || null == dirPath) {
            return null;
        }
        // The name is a random UUID plus the given extension, but the bytes are always JPEG
        // whatever fileExt says.
        String fileName = UUID.randomUUID().toString() + "." + fileExt;
        String filePath;
        if(dirPath.endsWith("/")) {
            filePath = dirPath + fileName;
        } else {
            filePath = dirPath + "/" + fileName;
        }
        try {
            if(false == isFileExists(dirPath)) {
                createDirectory(dirPath);
            }
            File file = new File(filePath);
            BufferedOutputStream bufferedOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // Lowers the JPEG quality in steps of 4, from 100 to 96, 92 and so on, until the
            // compressed size fits maxFileSize. If even quality 4 is too large, quality reaches 0
            // and the loop stops, so the file is written at quality 0 whatever its size. A
            // maxFileSize of 0 or less always ends that way.
            while(byteArrayOutputStream.toByteArray().length > maxFileSize) {
                quality = quality - 4;
                byteArrayOutputStream.reset();
                if (quality <= 0) {
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            }
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            // The bitmap is compressed again, straight into the file at the chosen quality,
            // instead of the buffered bytes being written out.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure returns an empty string, while null input returns null, so callers must
            // check for both.
            filePath = "";
        }
        return filePath;
    }

    /**
     * 将字符串以文件的形式保存到磁盘
     * @param text
     *      待写入文件的文本内容
     * @param dirPath
     *      目录路径
     * @param fileName
     *      文件名称
     * @return
     *      true表示成功，false表示失败
     */
    public static boolean writeTextFile(
            String text, String dirPath, String fileName) {

        // createDirectory returns false for a path that already exists, so it is called only when
        // the directory is missing. The method fails here only if that creation also fails.
        if (false == FileUtil.isFileExists(dirPath) &&
                false == FileUtil.createDirectory(dirPath)) {
            return false;
        }

        try {
            if (dirPath.endsWith("/")) {
                dirPath += fileName;
            } else {
                dirPath += "/" + fileName;
            }

            File file = new File(dirPath);
            // FileOutputStream replaces any existing file of the same name.
            FileOutputStream fileWriter = new FileOutputStream(file);
            // The charset is chosen by CodecUtil.detectTextEncoding from the text itself.
            byte[] textBytes = text
                    .getBytes(CodecUtil.detectTextEncoding(text));
            fileWriter.write(textBytes);
            fileWriter.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 将字符以加密后的文本文件形式保存到磁盘
     * @param text
     *      文本内容
     * @param dirPath
     *      文件路径
     * @param fileName
     *      文件名称
     */
    public static boolean writeEncryptedTextFile(
            String text, String dirPath, String fileName)  {

        boolean result = true;

        try {
            byte[] textBytes = text
                    .getBytes(CodecUtil.detectTextEncoding(text));
            // Encrypts first and then Base64-encodes, which matches readDecryptedText and
            // readDecryptedBytes, since they decode Base64 before decrypting. If encrypt returns
            // null, the write inside writeBytesFile throws and false is returned.
            textBytes = DesCipher.encrypt(textBytes, true);
            result = writeBytesFile(textBytes, dirPath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将文件大小转为形如“32.45M”的格式
     */
    public static String formatFileSize(long fileLengthByte) {
        // "#.00" always shows two decimals but no leading zero. For example, 1536 bytes gives
        // 1536/1024 = 1.5, "1.50K"; 512 gives "512.00B"; and 0 gives ".00B". Each unit covers
        // values below the next power of 1024.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        long K_BYTES = 1024;
        if (fileLengthByte < K_BYTES) {
            // 以B为单位
            return decimalFormat.format((double) fileLengthByte) + "B";
        } else if (fileLengthByte < K_BYTES * K_BYTES) {
            // 以K为单位
            return decimalFormat.format((double) fileLengthByte / K_BYTES) + "K";
        } else if (fileLengthByte < K_BYTES * K_BYTES * K_BYTES) {
            // 以M为单位
            return decimalFormat.format((double) fileLengthByte
                    / (K_BYTES * K_BYTES))
                    + "M";
        } else {
            // 以G为单位
            return decimalFormat.format((double) fileLengthByte
                    / (K_BYTES * K_BYTES * K_BYTES))
                    + "G";
        }
    }

    /**
     * Returns null until findFirstFileInDir has stored a name.
     */
    public static String getCurrentFileName() {
        if (null != firstFileBaseName && false == "".equals(firstFileBaseName)) {
            return firstFileBaseName;
        } else
            return null;
    }

    /**
     * 在文本文件尾部追加文字
     */
    public static boolean appendTextFile(
            String text, String dirPath, String fileName) {

        boolean result = false;

        if (false == FileUtil.isFileExists(dirPath) &&
                false == FileUtil.createDirectory(dirPath)) {
            return false;
        }

        try {
            dirPath = withTrailingSlash(dirPath) + fileName;
            // FileWriter in append mode adds to the end of the file and creates it if absent. It
            // uses the platform default charset, not the detected charset that writeTextFile uses.
            FileWriter fileWriter = new FileWriter(dirPath, true);
            fileWriter.write(text);
            fileWriter.close();
            result = true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 将一个文件复制到另外一个文件夹目录
     * @param sourceDirPath
     *      源文件的目录路径
     * @param sourceFileName
     *      源文件的名称
     * @param targetDirPath
     *      目标文件夹的目录路径
     * @param targetFileName
     *      目标文件名称
     */
    public static void copyFile(String sourceDirPath, String sourceFileName,
                                String targetDirPath, String targetFileName) {
        try {
            sourceDirPath = withTrailingSlash(sourceDirPath)
                    + sourceFileName;
            if (false == isFileExists(targetDirPath)) {
                createDirectory(targetDirPath);
            }
            targetDirPath = withTrailingSlash(targetDirPath)
                    + targetFileName;

            // Copies in 10 KB chunks until read returns -1, overwriting any target file. Errors
            // are printed and nothing is returned, so callers can't see a failed copy.
            int fileBufferLength = 1024 * 10;
            int bytesRead = 0;
            byte[] buffer = new byte[fileBufferLength];

            // Open files.
            BufferedInputStream sourceFile = new BufferedInputStream(
                    new FileInputStream(sourceDirPath));
            BufferedOutputStream targetFile = new BufferedOutputStream(
                    new FileOutputStream(targetDirPath));
            while ((bytesRead = sourceFile.read(buffer)) != -1) {
                targetFile.write(buffer, 0, bytesRead);
            }
            targetFile.flush();
            targetFile.close();
            sourceFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件路径(dirPath+fileName)删除文件
     * @param dirPath
     *       目录路径
     * @param fileName
     *       文件名
     */
    public static boolean deleteFile(String dirPath, String fileName) {
        if (dirPath.endsWith("/")) {
            dirPath += fileName;
        } else {
            dirPath += "/" + fileName;
        }

        // Returns false when the path doesn't exist, when File.delete fails or when an exception
        // occurs. A directory is removed only if it is empty.
        if (isPathExists(dirPath)) {
            try {
                File file = new File(dirPath);
                return file.delete();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 获得应用程序的缓存目录的路径
     */
    public static String getCacheDirPath(Context context) {
        // This folder lives under the files directory, not under Context.getCacheDir, which
        // getInternalCachePath returns. The path ends with "/", and the false that createDirectory
        // returns for an existing directory is ignored.
        String cachePath = FileUtil.getFilesDirPath(context) + "/" + CACHE_DIR_NAME + "/";
        FileUtil.createDirectory(cachePath);
        return cachePath;
    }

    public static String getDocumentDirPath(Context context) {
        String filesDirPath = getFilesDirPath(context);
        String docDirPath = filesDirPath + "/" + DOCUMENT_DIR_NAME + "/";
        createDirectory(docDirPath);
        return docDirPath;
    }

    /**
     * 获得应用程序文件存放目录的路径
     * @param context
     *  UI上下文对象
     * @return
     *  文件存放目录的路径
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获得应用程序的临时文件存放目录路径
     */
    public static String getTempDirPath(Context context) {
        String tmpPath = FileUtil.getFilesDirPath(context) + "/" + TEMP_DIR_NAME + "/";
        FileUtil.createDirectory(tmpPath);
        return tmpPath;
    }

    /**
     * 获得指定文件的大小
     */
    public static int getFileSize(String path) {
        // Takes FileInputStream.available() right after opening as the size. A null path, a
        // missing path or a read error gives 0.
        int size = 0;
        File file = null;
        FileInputStream fileInputStream = null;
        if (null == path) {
            return 0;
        }
        if (FileUtil.isFileExists(path)) {
            try {
                file = new File(path);
                fileInputStream = new FileInputStream(file);
                size = fileInputStream.available();
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 返回文件的名称，不包含父目录
     *
     * @param filePath
     *            文件路径
     */
    public static String getFileName(String filePath) {
        // Takes the text after the last "/": "/a/b.txt" gives "b.txt", and a path ending in "/"
        // gives "". A path with no "/" is returned whole, because lastIndexOf gives -1.
        String fileName = "";
        String[] components = { "", "" };
        if (filePath != null && filePath.length() > 0) {
            int position = (filePath.lastIndexOf("/"));
            if (position > 0) {
                components[0] = filePath.substring(0, position);
            }
            if (position < filePath.length() - 1) {
                components[1] = filePath.substring(position + 1, filePath.length());
            }
        }
        fileName = components[1];
        return fileName;
    }

    /**
     * 返回父目录的路径
     *
     * @param filePath
     *            文件路径
     */
    public static String getParentPath(String filePath) {
        // Takes the text before the last "/": "/a/b.txt" gives "/a". Both "/b.txt" and a path with
        // no "/" give "".
        String[] components = { "", "" };
        if (filePath != null && filePath.length() > 0) {
            int position = (filePath.lastIndexOf("/"));
            if (position > 0) {
                components[0] = filePath.substring(0, position);
            }
            if (position < filePath.length() - 1) {
                components[1] = filePath.substring(position + 1, filePath.length());
            }
        }
        return components[0];
    }

    /**
     * 为输入的路径加上结尾的“/”
     */
    public static String withTrailingSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * 获得外部存储的媒体文件的存放目录的路径
     * @return
     * 外部存储的媒体文件的存放目录的路径
     */
    public static String getExternalStoragePath() {
        String storageDirPath = Environment
                .getExternalStorageDirectory().getPath();
        // The trailing "/" lets callers append a file name directly.
        if (null != storageDirPath && false == storageDirPath.endsWith("/")) {
            storageDirPath += "/";
        }
        return storageDirPath;
    }

    /**
     * 从文件中读取全部字节
     * @param fileDirPath
     *  文件目录路径
     * @return
     *  全部字节
     */
    public static byte[] readFileBytes(String fileDirPath) {
        byte[]data = null;

        // A missing path returns null. One read fills a buffer of 20,480,000 bytes, and as many
        // bytes as it read are copied out. For an empty file read returns -1, the negative array
        // size throws, and the catch returns a one-byte array, the same as any other failure.
        if(FileUtil.isPathExists(fileDirPath)) {
            try {
                File file = new File(fileDirPath);
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] tmp = new byte[20480000];
                int actualBytesRead = fileInputStream.read(tmp);
                data = new byte[actualBytesRead];
                for (int i = 0; i < actualBytesRead; ++i) {
                    data[i] = tmp[i];
                }
                fileInputStream.close();
            } catch (Exception e) {
                data = new byte[1];
            }
        }

        return data;
    }

    /**
     * 将字节数组以文件的形式保存到磁盘
     * @param fileDirPath
     *       目录路径
     * @param fileBaseName
     *       文件名称
     * @param data
     *         byte[] 数组，待写入文件的数字内容
     * @return
     *       true表示成功，false表示失败
     */
    public static boolean writeBytesFile(byte[] data, String fileDirPath,
                                         String fileBaseName) {
        // Uses the same directory rule as writeTextFile, and any existing file of that name is
        // replaced.
        if (false == FileUtil.isFileExists(fileDirPath) &&
                false == FileUtil.createDirectory(fileDirPath)) {
            return false;
        }
        try {
            if (fileDirPath.endsWith("/")) {
                fileDirPath += fileBaseName;
            } else {
                fileDirPath += "/" + fileBaseName;
            }
            File file = new File(fileDirPath);
            FileOutputStream fileWriter = new FileOutputStream(file);
            fileWriter.write(data);
            fileWriter.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 从指定目录读取文件
     * @param fileDirPath
     *       待读取文件的父目录路径
     * @param fileBaseName
     *         文件名称
     * @return
     *       读取的byte数组
     */
    public static byte[] readFileBytesInDir(String fileDirPath, String fileBaseName) {

        byte[] data = null;

        // Only the directory's existence is checked, so a missing file throws and gives a one-byte
        // array, while a missing directory gives null.
        if(isPathExists(fileDirPath)) {
            try {
                if (fileDirPath.endsWith("/")) {
                    fileDirPath += fileBaseName;
                } else {
                    fileDirPath += "/" + fileBaseName;
                }
                File file = new File(fileDirPath);
                FileInputStream fileInputStream = new FileInputStream(file);
                int numBytes = fileInputStream.available();
                // available() is 0 for an empty file, so the size is raised to 1 and an empty file
                // also reads back as a single zero byte.
                if (0 == numBytes) {
                    numBytes = 1;
                }

                data = new byte[numBytes];
                fileInputStream.read(data);
                fileInputStream.close();
            } catch (Exception e) {
                data = new byte[1];
            }
        }

        // 根据Byte数返回相应的数据
        return data;
    }

    /**
     * 从指定的加密文件中读取Byte数组并解密
     * @param fileDirPath
     *       待读取文件的父目录路径
     * @param fileBaseName
     *         文件名称
     * @return
     *       读取的byte数组
     */
    public static byte[] readDecryptedBytes(String fileDirPath, String fileBaseName) {

        // The bytes are Base64-decoded and decrypted by DesCipher; a decryption failure is printed
        // there and null is returned.
        byte [] encryptedData= readFileBytesInDir(fileDirPath, fileBaseName);
        byte [] decryptedTextData =
                DesCipher.decrypt(encryptedData, true);
        return decryptedTextData;
    }

    /**
     * 从指定加密的文本文件内读取文本并解密，返回解密后的文本
     * @param fileDirPath
     *  加密文件所在目录
     * @param fileBaseName
     *  加密文件名称
     * @return
     *  解密后的文本
     * @throws UnsupportedEncodingException
     */
    public static String readDecryptedText(String fileDirPath, String fileBaseName)
            throws UnsupportedEncodingException {
        byte [] encryptedData= readFileBytesInDir(fileDirPath, fileBaseName);
        byte [] decryptedTextData =
                DesCipher.decrypt(encryptedData, true);
        // The charset is picked by CodecUtil.detectCharsetByBom from the decrypted bytes.
        String text = new String(
                decryptedTextData, CodecUtil.detectCharsetByBom(decryptedTextData));
        return text;
    }

    /**
     * 从指定的文本文件中读取文本
     * @param fileDirPath
     *       目录路径
     * @param fileBaseName
     *     文件名称
     * @return
     *      所读取的文本
     */
    public static String readTextFile(String fileDirPath, String fileBaseName) {
        // A missing directory or file, any other failure, or an empty file gives "". For an empty
        // file, read returns -1 and the negative array size throws. At most 6,144,000 bytes are
        // taken from one read.
        if(isPathExists(fileDirPath)) {
            try {
                if (fileDirPath.endsWith("/")) {
                    fileDirPath += fileBaseName;
                } else {
                    fileDirPath += "/" + fileBaseName;
                }

                String text = null;
                File file = new File(fileDirPath);
                FileInputStream fileReader = new FileInputStream(file);
                byte[] tmp = new byte[6144000];
                int actualBytesRead = fileReader.read(tmp);
                fileReader.close();

                byte[] data = new byte[actualBytesRead];
                for (int i = 0; i < actualBytesRead; ++i) {
                    data[i] = tmp[i];
                }
                String charsetName = CodecUtil.detectCharsetByBom(data);

                text = new String(data, charsetName);
                return text;
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String getInternalCachePath(Context context) {
        // This is the system-managed cache directory, separate from the folder that
        // getCacheDirPath creates under the files directory.
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 检测文件是否存在
     * @param path
     *      文件路径（文件目录+文件基名+文件扩展名）
     */
    public static boolean isFileExists(String path) {
        // File.exists is true for directories as well, so this method and isPathExists behave the
        // same.
        File file = new File(path);
        return file.exists();
    }

    /**
     * 在指定目录中查找一个文件，找到后记录其不含扩展名的文件名
     * @param fileDirPath
     *      目录路径
     * @return
     *      true表示找到文件，false表示未找到
     */
    public static boolean findFirstFileInDir(String fileDirPath) {
        File file = new File(fileDirPath);
        if (file.exists()) {
            // listFiles returns null for a non-directory or after an I/O error, and its order is
            // not fixed. "First" is whichever entry it lists first, which may itself be a
            // directory.
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return false;
            } else {
                final String absolutePath = files[0].getAbsolutePath();
                // The extension is stripped only when a "." comes after the last "/". For example,
                // "/x/notes.txt" gives "notes", "/x/README" stays "README", and "/x/.hidden" stays
                // ".hidden" because its dot sits right at the start of the name.
                final int nameStart = absolutePath.lastIndexOf("/") + "/".length();
                final int extStart = absolutePath.lastIndexOf(".");
                firstFileBaseName = absolutePath.substring(
                        nameStart,
                        extStart > nameStart ? extStart : absolutePath.length());
                return true;
            }
        }
        return false;
    }

    /**
     * 检测文件或目录路径的存在性
     * @param filePath
     *      文件路径（或目录路径）
     */
    public static boolean isPathExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 创建（多级）目录
     * @param dirPath
     *      目录路径
     * @return
     *      true表示成功，false表示失败
     */
    public static boolean createDirectory(String dirPath) {
        // Returns false for a path that already exists, so false does not always mean failure.
        // mkdirs also creates any missing parent directories.
        if (isFileExists(dirPath)) {
            return false;
        } else {
            File file = new File(dirPath);
            return file.mkdirs();
        }
    }
}
