/*
 * Three independent checks for a taint-tracking runtime: an installed analysis package, an extra
 * runtime class, and an extra field on FileDescriptor. Each one turns the lookup's not-found
 * exception into false.
 */
package com.elvotix.mytool.AntiEmulator.taint;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.FileDescriptor;

//TaintDroid污点跟踪检测
public class FindTaint {

    public static boolean hasAppAnalysisPackage(Context context) {
        try {
            // Flags 0 only asks whether the package exists; the returned info is discarded.
            context.getPackageManager().getPackageInfo("org.appanalysis", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasTaintClass() {
        try {
            Class.forName("dalvik.system.Taint");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    //TaintDroid给FileDescriptor加入了name成员
    public static boolean hasTaintMemberVariables() {
        try {
            // getDeclaredField also sees private fields, so a non-public name field is still
            // found.
            FileDescriptor.class.getDeclaredField("name");
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
