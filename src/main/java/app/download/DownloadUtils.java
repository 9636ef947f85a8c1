/*
 * Builds the resume download URL for the locally signed-in user and resolves the app's download
 * directory path; each helper returns null when the user or the storage directory is unavailable,
 * so callers must check for null.
 */
package app.download;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import config.AppConfig;
import app.chat.broadcast.StorageUtils;

import java.io.File;

public abstract class DownloadUtils {

    public static String buildResumeUrl(Context context, String fileMd5, long skipLength) {
        UserEntity user = MyApplication.fromContext(context).getNetworkManager().getLocalUserInfo();
        if (user != null) {
            // The values are joined as raw strings, so a skipLength of 1024 ends the URL with
            // &skip_length=1024.
            return AppConfig.downloadUrl + "?user_uid=" + user.getUser_uid() + "&file_md5=" + fileMd5 + "&skip_length=" + skipLength;
        }
        return null;
    }

    public static String getDownloadDirPath() {
        File downloadFileDir = StorageUtils.getDownloadDir();

        if (downloadFileDir != null && downloadFileDir.exists()) {
            // The configured name is appended with no separator added here.
            return downloadFileDir.getAbsolutePath() + AppConfig.downloadDirName;
        }

        return null;
    }

    public static String getDownloadDirPrefix() {
        String filePath = getDownloadDirPath();
        // The trailing slash lets callers append a file name directly.
        return filePath == null ? null : filePath + "/";
    }
}
