// Stand-in for the Phoenix picker's listener (com.guoxiaoxing.phoenix.core.listener); no registry
// serves it.
package com.guoxiaoxing.phoenix.core.listener;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.util.List;

public interface OnPickerListener {

    void onPickSuccess(List<MediaEntity> pickList);

    void onPickFailed(String errorMessage);
}
