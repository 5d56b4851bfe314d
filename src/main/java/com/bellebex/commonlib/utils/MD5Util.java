/*
 * Computes MD5 digests as 32-digit hex strings for a string, a single file, or every file in a
 * folder, the last as a map from a relative key path to the file's digest. getDirMD5 hashes each
 * entry through getFileMD5 and builds its key by replacing the basePath prefix with subPath.
 * Strings give lowercase hex and files give uppercase, so the two forms do not compare equal as
 * strings.
 */
package com.bellebex.commonlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * MD5 工具类
 */

public class MD5Util {

    /**
     * @description 对字符串md5加密
     * @param str
     * @return
     */
    public static String getStrMD5(String str) {
        // str.getBytes() uses the platform default charset, so non-ASCII text hashes in that
        // encoding; a null str lands in the catch and yields null.
        try {
            //java 自带的 md5 加密生成类
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //将字符串加密
            md5.update(str.getBytes());
            //转成 byte类型
            byte[] data = md5.digest();
            //装换成十六进制字符串
            StringBuffer sb = new StringBuffer("");
            int tmp = 0;
            for (int i = 0; i < data.length; i++) {
                // Bytes are signed, so negatives get 256 added to reach 0..255, and values below
                // 16 get a leading zero: byte -1 becomes "ff", 10 becomes "0a", giving two digits
                // per byte.
                tmp = data[i];
                if (tmp < 0) {
                    tmp += 256;
                }
                if (tmp < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(tmp));
            }
            return sb.toString();
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(ex);
        }
        return null;
    }

    /**
     * @param pathOrFile 路径或者文件
     * @return String
     * @description 获取文件md5
     */
    public static String getFileMD5(File pathOrFile) {
        //非文件
        if (!pathOrFile.isFile()) {
            // Folders and missing paths return null, which getDirMD5 uses to skip entries.
            return null;
        }

        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(pathOrFile)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return null;
        }
        // Signum 1 treats the digest as unsigned; its hex form drops leading zeros, so the loop
        // pads back to 32 digits, e.g. a digest starting with byte 0x0A prints as "a…" and gains
        // one "0".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String finalStr = bigInt.toString(16);
        int length = finalStr.length();
        for (int i = length; i < 32; i++) {
            finalStr = "0" + finalStr;
        }
        return finalStr.toUpperCase();
    }

    /**
     * @param dir       :文件夹
     * @param isDepFind ：是否深层递归
     * @param basePath  ：基准路径,比如C://，就是为了统一
     * @return java.util.HashMap<java.lang.String, java.lang.String> :
     * @Description: 获取文件夹  MD5键值对
     */
    public static Map<String, String> getDirMD5(File dir,
            boolean isDepFind, String basePath, String subPath) {
        if (!dir.exists()) return null;
        if (!dir.isDirectory()) return null;
        Map<String, String> dirFileMd5 = new HashMap<>();
        File[] filesArr = dir.listFiles();
        // A folder that cannot be listed gives no entries.
        if (filesArr == null) return dirFileMd5;
        for (int i=0;i<filesArr.length;i++) {
            File file = filesArr[i];
            //文件夹
            if (file.isDirectory() && isDepFind) {
                dirFileMd5.putAll(getDirMD5(file, isDepFind, basePath, subPath));
            } else {
                // 文件
                String fileMd5 = getFileMD5(file);
                if (fileMd5 == null) continue;
                String thisFilePath = file.getPath();
                //基准路径后的路径
                int index = thisFilePath.indexOf(basePath);
                int basePathLength = basePath.length();
                String endPath = subPath + thisFilePath.substring(index + basePathLength);
                dirFileMd5.put(endPath, fileMd5);
            }
        }
        return dirFileMd5;
    }

    /**
     * Shorthand for the recursive form, with isDepFind true.
     */
    public static Map<String, String> getDirMD5(String dirPath, String basePath, String subPath) {
        File dir = new File(dirPath);
        return MD5Util.getDirMD5(dir, true, basePath, subPath);
    }

    public static Map<String, String> getDirMD5(String dirPath,
            boolean isDepFind, String basePath, String subPath) {
        File dir = new File(dirPath);
        return MD5Util.getDirMD5(dir, isDepFind, basePath, subPath);
    }
}
