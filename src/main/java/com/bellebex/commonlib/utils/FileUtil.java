/*
 * Static helpers over java.io.File for deleting files by suffix, recursively or when empty,
 * recreating files and folders, splitting path strings on '/', copying one file to another, and
 * listing files under a folder at any depth. Copying builds on createFile, which removes whatever
 * file sits at the destination and leaves an empty regular file there, so saveFile overwrites.
 * Results of delete and mkdirs are not checked; only createFile and saveFile report failure,
 * through null or false.
 */
package com.bellebex.commonlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文件操作工具类
 */

public class FileUtil {
    /**
     * @param dirPath :文件夹路径
     * @param fileTail :要删除的文件结尾条件
     * @return void :
     * @Description: 删除指定文件夹下所有结尾为fileTail的文件
     */
    public static void deleteFileBySuffix(String dirPath, String fileTail) {
        //得到该路径文件夹下所有的文件
        File fileRoot = new File(dirPath);
        // A missing path or a regular file returns at once; only direct children are examined, and
        // subfolders are never entered or removed.
        if (!fileRoot.exists() || !fileRoot.isDirectory()) return;
        File[] files = fileRoot.listFiles();
        //遍历删除
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(fileTail)) {
                file.delete();
            }
        }
    }

    /**
     * @param path 文件夹路径
     * @description 删除一个文件
     * @return：void
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        deleteFile(file);
    }

    /**
     * @param file 文件/文件夹路径
     * @description 删除一个文件/文件夹
     * @return：void
     */
    public static void deleteFile(File file) {
        // Deletes bottom-up because File.delete removes a directory only when it is empty:
        // children go first through recursion, then the directory itself. A null or missing file
        // is ignored.
        if (file == null || !file.exists()) return;
        if (file.isFile()) {
            //如果剩余的是文件，删除就好
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            //如果还有文件夹继续获取这些文件夹下的文件，删除没有文件的文件夹
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length != 0) {
                for (File fileTemp : fileList) {
                    //利用递归，递归到没有目录的时候执行删除
                    deleteFile(fileTemp);
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * @param path :文件或文件夹路径
     * @Description: 找该路径下读取到大小为0的废文件（可能是那些未下载完成的损坏的文件）给删除掉，只检查一层
     */
    public static void deleteDamageFiles(String path) {
        File dir = new File(path);
        if (!dir.exists()) return;
        //空文件，大小为0字节，删除
        if (dir.isFile() && dir.length() == 0) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] filesArr = dir.listFiles();
            for (File file : filesArr) {
                if (file.isFile() && file.length() == 0) {
                    file.delete();
                }
            }
        }
    }

    /**
     * @param path 文件路径
     * @return File，创建失败时为 null
     * @description 重新创建一个文件
     */
    public static File createFile(String path) {
        File file = null;
        try {
            file = new File(path);
            // Deleting an existing file first means the returned file is always newly created and
            // empty.
            if (file.exists()) {
                //删除原文件
                file.delete();
            } else {
                // For a new path, mkdirs creates the missing parents and the path itself as a
                // folder; deleting that empty leaf folder keeps the parents so createNewFile can
                // make a regular file there.
                file.mkdirs();
                //删除原文件
                file.delete();
            }
            //创建新文件
            file.createNewFile();
        } catch (IOException e) {
            LogUtil.printExceptionInfo(e);
            return null;
        }
        return file;
    }

    /**
     * @param path       文件路径
     * @param deleteFile 是否新建文件
     * @return File，创建失败时为 null
     * @description 重新创建一个文件
     */
    public static File createFile(String path, boolean deleteFile) {
        File file = null;
        try {
            file = new File(path);
            // With deleteFile false an existing file is returned untouched so its content can be
            // edited in place; with true this behaves like createFile(path).
            if (file.exists()) {
                //新建文件
                if (deleteFile) {
                    //删除原文件,如果不删除则直接修改已存在文件
                    file.delete();
                } else {
                    //直接返回
                    return file;
                }
            } else {
                file.mkdirs();
                //删除原文件
                file.delete();
            }
            //创建新文件
            file.createNewFile();
        } catch (IOException e) {
            //异常处理
            LogUtil.printExceptionInfo(e);
            return null;
        }
        return file;
    }

    /**
     * @param path 路径
     * @return void
     * @description 创建文件夹
     */
    public static void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            //不存在，则创建
            file.mkdirs();
        }
    }

    /**
     * @description 获取文件名后缀
     * @param fileName
     * @return
     */
    public static String getFileSuffix(String fileName) {
        // Takes everything after the last dot: "a.tar.gz" gives "gz"; with no dot lastIndexOf is
        // -1, so "README" is returned whole.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * @description 通过文件路径获取文件名,比如 abc.png
     * @param filePath
     * @return
     */
    public static String getFileNameWithSuffix(String filePath) {
        // Splits on '/' only: "dir/abc.png" gives "abc.png", and a path without a slash is
        // returned whole.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * @description 获取最后一个目录的名称,比如 xxx.../111 结果  111
     * @param filePath
     * @return
     */
    public static String getLastFileDirName(String filePath) {
        // Same computation as getFileNameWithSuffix: "root/111" gives "111", and a trailing slash
        // gives an empty string.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * @description 获取最后一个目录以上路径,比如 xxx.../111 结果  xxx...
     * @param filePath
     * @return
     */
    public static String getLastFileDir(String filePath) {
        String dirPath = "";
        // "root/sub/111" gives "root/sub"; a path without any slash gives an empty string.
        int lastIndex = filePath.lastIndexOf("/");
        if (lastIndex != -1) {
            dirPath = filePath.substring(0, lastIndex);
        }
        return dirPath;
    }

    /**
     * @description 通过文件路径获取不带后缀的文件名,比如 abc.png 结果 abc
     * @param filePath
     * @return
     */
    public static String getFileNameWithOutSuffix(String filePath) {
        String fileName = getFileNameWithSuffix(filePath);
        // Only the last dot counts: "dir/a.tar.gz" gives "a.tar", and a name with no dot is
        // returned as is.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex == -1) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * @param fSrcFile 源文件
     * @param path     存放路径
     * @return boolean
     * @description 保存文件
     */
    public static boolean saveFile(File fSrcFile, String path) {
        if (fSrcFile == null) return false;
        //保存的文件不存在
        if (!fSrcFile.exists()) return false;
        //保存新文件
        File newFile = createFile(path);
        if (newFile == null) {
            LogUtil.print("FileUtil", "保存文件失败");
            return false;
        }
        //保存文件
        return saveFile(fSrcFile, newFile);
    }

    /**
     * @description
     * @param fSrcPath
     * @param path
     * @return
     */
    public static boolean saveFile(String fSrcPath, String path) {
        File fSrcFile = new File(fSrcPath);
        return saveFile(fSrcFile, path);
    }

    /**
     * @param fSrcFile 源文件
     * @param fDestFile 目标文件
     * @return boolean
     * @description 保存文件
     */
    public static boolean saveFile(File fSrcFile, File fDestFile) {
        if (fSrcFile == null || !fSrcFile.exists())
            return false;
        if (fDestFile == null) return false;
        try {
            // Copies in 1 MiB chunks; try-with-resources closes both streams even when a read or
            // write throws, and any IOException becomes false.
            byte[] buffer = new byte[1024 * 1024];
            try (InputStream is = new FileInputStream(fSrcFile);
                 OutputStream os = new FileOutputStream(fDestFile)) {
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    os.write(buffer, 0, byteCount);
                }
                os.flush();
            }
        } catch (IOException e) {
            LogUtil.printExceptionInfo(e);
            return false;
        }
        return true;
    }

    /**
     * @param dirPath 路径
     * @description 获取目录下的文件绝对路径 （递归遍历）
     * @return：ArrayList<String> 绝对路径列表
     */
    public static ArrayList<String> getDirSubFileAbsolutePath(String dirPath) {
        // Collects absolute paths of regular files at every depth, descending into each subfolder
        // as it is met; a path that is not a folder gives an empty list.
        ArrayList<String> absolutePath = new ArrayList<>();
        File file = new File(dirPath);
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            // A directory that cannot be listed adds nothing.
            if (fileList == null) return absolutePath;
            for (File curFile : fileList) {
                if (curFile.isFile()) {
                    absolutePath.add(curFile.getAbsolutePath());
                } else if (curFile.isDirectory()) {
                    ArrayList<String> list = getDirSubFileAbsolutePath(curFile.getAbsolutePath());
                    absolutePath.addAll(list);
                }
            }
        }
        return absolutePath;
    }
}
