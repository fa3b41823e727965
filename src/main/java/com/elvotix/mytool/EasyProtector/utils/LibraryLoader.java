/*
 * Lets a caller replace System.loadLibrary inside NDKUtil. It is handed the bare name antidebug,
 * without the lib prefix or .so suffix.
 */
package com.elvotix.mytool.EasyProtector.utils;

//自定义so加载方式
public interface LibraryLoader {
    void loadLibrary(String libName);
}
