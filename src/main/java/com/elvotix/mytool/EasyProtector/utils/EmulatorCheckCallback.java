/*
 * Receives the summary text built by EmulatorCheckUtil.readSysProperty, whatever the final
 * verdict.
 */
package com.elvotix.mytool.EasyProtector.utils;

//模拟器检测结果回调：收到读取到的属性文本
public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
