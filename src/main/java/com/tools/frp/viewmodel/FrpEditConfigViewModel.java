/*
 * Backs the config editor by reading and writing the frp config file for a given type under
 * AppConfig's frp path. Both operations run on the shared executor and report results through
 * LiveData with postValue.
 */
package com.tools.frp.viewmodel;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tools.frp.FrpConfigFiles;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.config.AppConfig;
import com.tools.frp.util.Logger;
import com.tools.frp.util.ThreadPool;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * description : 编辑FRP配置
 */
@Keep
public class FrpEditConfigViewModel extends AndroidViewModel {

    private MutableLiveData<String> mConfigContent = new MutableLiveData<>();
    private MutableLiveData<Boolean> mSaveStatus = new MutableLiveData<>();

    public FrpEditConfigViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getConfigContent() {
        return mConfigContent;
    }

    public MutableLiveData<Boolean> getSaveStatus() {
        return mSaveStatus;
    }

    /**
     * There is no fallback to a bundled default here: if reading fails, the error is only logged
     * and mConfigContent keeps its previous value.
     */
    public void loadConfigContent(@FrpType int frpType) {
        ThreadPool.getExecutor().execute(() -> {
            File file = new File(AppConfig.getInstance().getFrpPath(),
                    FrpConfigFiles.getConfigFileName(frpType));
            try {
                mConfigContent.postValue(FileUtils.readFileToString(file, "utf-8"));
            } catch (IOException e) {
                Logger.logError("获取FRP失败", e);
            }
        });
    }

    /**
     * Overwrites the whole file with content. When isAuto is true, neither success nor failure is
     * posted to mSaveStatus, so observers hear only about explicit saves; when it is false, true
     * or false is posted for the outcome.
     */
    public void saveFrpConfig(@FrpType int frpType, String content, boolean isAuto) {
        ThreadPool.getExecutor().execute(() -> {
            File file = new File(AppConfig.getInstance().getFrpPath(),
                    FrpConfigFiles.getConfigFileName(frpType));
            try {
                FileUtils.write(file, content, "utf-8");
                if (isAuto) {
                    return;
                }
                mSaveStatus.postValue(true);
            } catch (IOException e) {
                Logger.logError("保存frp文件失败: type = " + frpType, e);
                if (isAuto) {
                    return;
                }
                mSaveStatus.postValue(false);
            }
        });
    }
}
