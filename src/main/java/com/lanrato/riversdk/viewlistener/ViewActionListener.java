package com.lanrato.riversdk.viewlistener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * View行为监听
 *
 */
public interface ViewActionListener<T extends View> {
    /**
     * View行为监听
     * @param v 控件
     * @param eventCode 事件Code
     * @param eventName 事件名
     */
    public <T> void onViewEvent(View v, String eventCode, String eventName);


    /**
     * view 被截图
     * @param v 截图的控件
     * @param bitmap 截图图片
     * @param suggestedFileName 文件建议的名字
     */
    public <T> void onViewCaptured(View v, Bitmap bitmap, String suggestedFileName);

    /**
     * view 被点击
     * @param v 控件
     * @param actionTag 行为标记
     */
    public <T> void onViewClicked(View v, String actionTag);
}
