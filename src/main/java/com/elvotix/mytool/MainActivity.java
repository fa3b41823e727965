/*
 * An Android activity that runs storage-permission, root, signature and runtime-environment checks
 * and reports results to the Unity side through UnityPlayer.UnitySendMessage on the "GameManager"
 * object. On creation it runs the root check and sends the result at once; PrintLog uses the same
 * channel for diagnostics. For storage access, checkHasExternalPermission queries the current
 * state, requestManageExternalstoragePermission starts either the all-files settings screen
 * (request 1024) or the runtime dialog (request 2000), and onActivityResult or
 * onRequestPermissionsResult stores the outcome in the two public flags and forwards it. The
 * remaining public methods delegate to helper classes and return their answer directly to the
 * caller.
 */
package com.elvotix.mytool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvotix.mytool.AntiEmulator.debugger.FindDebugger;
import com.elvotix.mytool.AntiEmulator.emulator.FindEmulator;
import com.elvotix.mytool.AntiEmulator.monkey.FindMonkey;
import com.elvotix.mytool.AntiEmulator.taint.FindTaint;
import com.elvotix.mytool.EasyProtector.utils.EmulatorCheckUtil;
import com.elvotix.mytool.EasyProtector.utils.SecurityCheckUtil;
import com.elvotix.mytool.EncryptTool.DESCoder;
import com.elvotix.mytool.NetDetector.EmulatorDetector;
import com.unity3d.player.UnityPlayer;

import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

//插件

public class MainActivity extends UnityPlayerActivity {

    //是否拥有管理文件访问权限（外部存储权限）
    public boolean hasExternalPermission30 = true;

    //是否拥有读写外部存储权限
    public boolean readExternalPermisson6 = true;

    /**
     * Root is checked as soon as the activity is created, so Unity gets "GetRootRight" without
     * asking for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first; Android throws if an activity skips it, and the activity
        // must be set up before any messages go out.
        super.onCreate(savedInstanceState);
        CheckHasRoot();
    }

    //API30
    //检查当前版本的SDK是否具有外部存储权限
    public boolean checkHasExternalPermission() {
        // From API 30 the answer is only the all-files-access state. Below that, READ and WRITE
        // storage must both be granted: PackageManager is asked first and, if it refuses,
        // Context.checkPermission is tried for this pid and uid. Either path granting both gives
        // true, and any exception gives false.
        PrintLog("当前level：" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //如果系统是Android R或更高版本，使用这个方法
            return Environment.isExternalStorageManager();
        } else {
            try {
                Context ctx = getApplicationContext();
                String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                //挨个判断权限是否通过
                if (!checkPermission1(ctx, permissions)) {
                    PrintLog("检测result1：" + checkPermission1(ctx, permissions));
                    if (!checkPermission2(ctx, permissions)) {
                        PrintLog("检测result2：" + checkPermission2(ctx, permissions));
                        return false;
                    }
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Asks PackageManager whether this package holds each permission and returns false at the
     * first one not granted; an empty array returns true. Exceptions inside become false, so the
     * throws clause is never used by the body.
     */
    public boolean checkPermission1(Context ctx, String[] permissions) throws Exception {
        try {
            PackageManager pm = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            // 针对单一危险权限进行检测
            for (String permission : permissions) {
                if (pm.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                    PrintLog("checkPermission1：false");
                    return false;
                }
            }
            PrintLog("checkPermission1：true");
            return true;
        } catch (Exception e) {
            PrintLog("checkPermission1.Exception:" + false);
            return false;
        }
    }

    /**
     * Same loop as checkPermission1, but checks against this process's pid and uid through
     * Context.checkPermission instead of the package record.
     */
    public boolean checkPermission2(Context ctx, String[] permissions) throws Exception {
        try {
            // 针对单一危险权限进行检测
            for (String permission : permissions) {
                if (ctx.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    PrintLog("checkPermission2：false");
                    return false;
                }
            }
            PrintLog("checkPermission2：true");
            return true;
        } catch (Exception e) {
            PrintLog("checkPermission2.Exception:" + false);
            return false;
        }
    }

    /**
     * Third variant of the same loop, using ContextCompat.checkSelfPermission; it follows the same
     * rules: false at the first refusal, true for an empty array, false on exception.
     */
    public boolean checkPermission3(Context ctx, String[] permissions) throws Exception {
        try {
            // 针对单一危险权限进行检测
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(ctx, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    PrintLog("checkPermission3：false");
                    return false;
                }
            }
            PrintLog("checkPermission3：true");
            return true;
        } catch (Exception e) {
            PrintLog("checkPermission3.Exception:" + false);
            return false;
        }
    }

    //API30
    //向用户请求管理文件访问权限
    public boolean requestManageExternalstoragePermission() {
        // On API 30+ opens this package's own all-files-access settings page. If starting that
        // intent throws, it falls back to the general all-files-access screen. Both use request
        // code 1024, so onActivityResult handles either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //如果系统是Android R或更高版本，使用这个方法
            try {
                PrintLog("请求权限1：" + Build.VERSION.SDK_INT);
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                PrintLog("请求权限1（包）：" + getApplication().getPackageName());
                intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                startActivityForResult(intent, 1024);
            } catch (Exception e) {
                PrintLog("请求权限1（异常）：" + Build.VERSION.SDK_INT);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 1024);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0获取外部存储权限的方法
            try {
                // API 23 to 29 shows the runtime dialog with request code 2000, which
                // onRequestPermissionsResult matches. Below API 23 nothing is requested.
                PrintLog("请求权限2：" + Build.VERSION.SDK_INT);
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
            } catch (Exception e) {
            }
        }
        // True only means a request was started or skipped, not that access was granted; the real
        // result arrives later through the callbacks.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request-2000 dialog is handled here. Index 0 is READ and index 1 is WRITE, in
        // the order they were requested, and the flag is true only if both were granted. An empty
        // result, as when the dialog is dismissed, sets false.
        if (requestCode == 2000) {
            if (grantResults != null && grantResults.length > 0) {
                boolean one = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                boolean two = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                PrintLog("onRequestPermissionsResult1：" + (one && two));
                this.readExternalPermisson6 = one && two;
            } else {
                this.readExternalPermisson6 = false;
                PrintLog("onRequestPermissionsResult2：" + readExternalPermisson6);
            }
            // Unity receives the flag as the string "true" or "false".
            UnityPlayer.UnitySendMessage("GameManager", "ReadExternalPermission", this.readExternalPermisson6 + "");
        }
    }

    //对应请求管理文件访问权限的回调函数，在此保存权限状态
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored. The grant state is read again from
        // Environment.isExternalStorageManager, because the settings screen does not report the
        // user's choice. Below API 30 nothing is stored or sent.
        if (requestCode == 1024) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    hasExternalPermission30 = true;
                } else {
                    hasExternalPermission30 = false;
                }
                PrintLog("onActivityResult：" + hasExternalPermission30);

                UnityPlayer.UnitySendMessage("GameManager", "HasExternalPermission", hasExternalPermission30 + "");
            }
        }
    }

    /**
     * Logs go to Unity's "PrintLog" handler, not to logcat, so they are only visible if the
     * GameManager object handles them.
     */
    private void PrintLog(String log) {
        UnityPlayer.UnitySendMessage("GameManager", "PrintLog", log);
    }

    //获取root权限结果
    public void CheckHasRoot() {
        // Sends the root result as the string "0" or "1".
        UnityPlayer.UnitySendMessage("GameManager", "GetRootRight", this.CheckAndroidHasRoot() + "");
    }

    //检查设备是否root
    public int CheckAndroidHasRoot() {
        // Gives 1 if either root check reports root, otherwise 0. checkIsRoot2 runs only when
        // checkIsRoot returns false.
        if ((this.checkIsRoot() || this.checkIsRoot2()) == false) return 0;
        return 1;
    }

    //取得分发签名SHA1值并用DES加密
    public String getSHA1(String keyBase64) {
        try {
            Context context = getApplicationContext();
            // GET_SIGNATURES is used, and only the first certificate in the array is hashed.
            byte[] publicKey = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] publicKeyDigest = digest.digest(publicKey);
            StringBuffer hexString = new StringBuffer();
            // byte[]数值转为16进制字符串
            for (int i = 0; i < publicKeyDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so negative bytes give two
                // hex digits instead of "FFFFFFxx". Single digits are padded: byte 10 becomes "A",
                // then "0A".
                String appendString = Integer.toHexString(0xFF & publicKeyDigest[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String fingerprint = hexString.toString();
            // The last colon is removed: the 20 bytes of SHA-1 fill 60 characters, which leaves
            // 59, such as "AB:CD:…:EF". That string is passed to DESCoder.des3EncodeECB with the
            // caller's key.
            return DESCoder.des3EncodeECB(keyBase64, fingerprint.substring(0, fingerprint.length() - 1));
        } catch (PackageManager.NameNotFoundException e) {
            // Every failure returns the exception's text in place of a fingerprint, so callers
            // always get a string and must tell errors apart themselves.
            e.printStackTrace();

            return  e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }

    }

    //取得分发签名的MD5值并用DES加密
    public String getMD5(String keyBase64) {
        try {
            Context context = getApplicationContext();
            // Unlike getSHA1, the fingerprint comes from SignCheckUtil with the "MD5" algorithm
            // instead of being hashed here.
            String fingerprint = new com.elvotix.mytool.NetDetector.SignCheckUtil(context, "MD5").getCertificateFingerprint();
            return DESCoder.des3EncodeECB(keyBase64, fingerprint);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }
    }

    //------------------------------------------------加固检测-Start
    //获取应用签名
    public String checkSignature(){
        // Passes the application context to the SecurityCheckUtil singleton and returns its
        // signature string unchanged.
        return SecurityCheckUtil.getSingleInstance().getSignature(getApplicationContext());
    }

    //检查程序是否进行了调试
    public boolean checkIsDebug(){
        // True if the build is a debug version or a debugger is attached. The debugger check is
        // skipped when the first check is already true.
        return SecurityCheckUtil.getSingleInstance().checkIsDebugVersion(getApplicationContext()) || SecurityCheckUtil.getSingleInstance().checkIsDebuggerConnected();
    }

    //检测端口是否被占用
    public boolean checkIsPortUsing(String host, int port){
        try {
            // An UnknownHostException is caught and the method returns true, so a host that cannot
            // be resolved counts as a port in use.
            return SecurityCheckUtil.getSingleInstance().isPortUsing(host, port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return true;
    }

    //是否找到Xposed或虚拟私有文件路径
    public boolean checkIsXposedExist(){
        // The private-file-path check runs only when the Xposed check returns false. The null
        // second argument is passed on as it is.
        return SecurityCheckUtil.getSingleInstance().isXposedExistByThrow()
                //虚拟私有文件
                || com.elvotix.mytool.CheckMultiApk.VirtualApkCheckUtil.getSingleInstance().checkByPrivateFilePath(getApplicationContext(), null);
    }

    //直接反调试Xposed
    public boolean checkXposedExistAndDisableIt(){
        // Returns whatever tryShutdownXposed reports, with no extra handling here.
        return SecurityCheckUtil.getSingleInstance().tryShutdownXposed();
    }

    //Java方式反调试
    public boolean checkIsBeingTracedByJava(){
        // The Java-level trace check reads the process status through the SecurityCheckUtil
        // singleton.
        return SecurityCheckUtil.getSingleInstance().readProcStatus();
    }

    //检测root
    private boolean checkIsRoot(){
        return SecurityCheckUtil.getSingleInstance().isRoot();
    }

    //检测root2
    private boolean checkIsRoot2(){
        return SecurityCheckUtil.getSingleInstance().isRoot2(getApplicationContext());
    }

    //判断程序是否运行在虚拟机
    public boolean checkIsRunningInEmulator(){
        // 这里用于检测当前运行环境是虚拟器
        return isQEmuEnvDetected()
                || EmulatorCheckUtil.getSingleInstance().readSysProperty(getApplicationContext(), null)
                || EmulatorDetector.isEmulator(getApplicationContext());
    }

    //判断是否在虚拟容器里运行
    public boolean checkIsRunningInVirtualApk(){
        // 检测VMOS属性，或通过本地Socket检测多开容器
        return FindEmulator.hasVmosProps()
                || com.elvotix.mytool.CheckMultiApk.VirtualApkCheckUtil.getSingleInstance()
                .checkByCreateLocalServerSocket(
                        com.elvotix.lostabyss.BuildConfig.APPLICATION_ID, null);
    }

    //检测进程maps中是否加载了指定的so
    public boolean checkHasLoadSO(String target){
        // target is passed unchanged to the maps scan; no matching is done here.
        return SecurityCheckUtil.getSingleInstance().hasReadProcMaps(target);
    }

    //通过C方式反调试
    public void checkIsBeingTracedByC(){
        // Only loads the native libraries, passing null; no result is returned or sent to Unity
        // from this method.
        com.elvotix.mytool.EasyProtector.utils.NDKUtil.loadLibrariesOnce(null);
    }

    //---------------------------------------------------------防御模拟器第三方检测-Start
    //检测是否是手机设备
    public  boolean isRealDevice() {
        // A tablet counts as a real device regardless of telephony. Otherwise the answer is
        // whether the device can place calls.
        if(com.elvotix.mytool.NetDetector.EquipmentUtil.isTabletDevice(getApplicationContext())) {
            return true;
        }

        return com.elvotix.mytool.NetDetector.EquipmentUtil.canCallPhone(getApplicationContext());
    }

    //获取设备型号
    public  String getDeviceModel() {
        // Returns the model string from EquipmentUtil unchanged.
        return com.elvotix.mytool.NetDetector.EquipmentUtil.getSystemModel();
    }

    //检测是否存在sim卡
    //通过各个变量判断是否模拟器运行
    public boolean checkSimCard() {
        // With no SIM this returns true at once. With a SIM, any empty operator or country value
        // gives false, as does a network country other than "cn" or a subscription type of "0" or
        // "null". If all checks pass, the last line re-checks hasSim. Example: a SIM whose network
        // country is "us" returns false.
        Context ctx = getApplicationContext();
        if (!com.elvotix.mytool.NetDetector.EquipmentUtil.hasSim(ctx)) {
            return true;
        }

        if (com.elvotix.mytool.NetDetector.EquipmentUtil.getSimOperatorName(ctx).equals("")) {
            return false;
        }

        if (com.elvotix.mytool.NetDetector.EquipmentUtil.getSimCountryIso(ctx).equals("")) {
            return false;
        }
        // The comparison is exact and case-sensitive, so only lowercase "cn" passes.
        if (!com.elvotix.mytool.NetDetector.EquipmentUtil.getNetworkCountryIso(ctx).equals("cn")) {
            return false;
        }
        String text = com.elvotix.mytool.NetDetector.EquipmentUtil.getSubscriptionOperatorType(ctx);

        // "null" is compared as literal text, which covers a helper that turns a missing value
        // into that string.
        if (text.equals("0") || text.equals("null")) {
            return false;
        }
        if (com.elvotix.mytool.NetDetector.EquipmentUtil.getNetworkOperatorName(ctx).equals("")) {
            return false;
        }
        return com.elvotix.mytool.NetDetector.EquipmentUtil.hasSim(getApplicationContext());
    }

    /**
     * QEMU - checks for known emulator traits
     */
    public boolean isQEmuEnvDetected(){
        // The checks run in this order and stop at the first one that returns true. The
        // context-based checks come before the file, driver and property checks.
        return FindEmulator.hasKnownDeviceId(getApplicationContext())
                || FindEmulator.hasKnownImsi(getApplicationContext())
                || FindEmulator.hasEmulatorBuild(getApplicationContext())
                || FindEmulator.hasKnownPhoneNumber(getApplicationContext())
                || FindEmulator.hasPipes()
                || FindEmulator.hasQEmuDrivers()
                || FindEmulator.hasEmulatorAdb()
                || FindEmulator.hasQEmuFiles()
                || FindEmulator.hasGenyFiles()
                || FindEmulator.hasQEmuProps();
    }
    //---------------------------------------------------------防御模拟器第三方检测-End

    //判断是否有Taint模块跟踪调试检测
    public boolean isTaintTrackingDetected() {
        // True if an analysis package, a taint class or taint member variables are found.
        // Evaluation stops at the first hit.
        return FindTaint.hasAppAnalysisPackage(getApplicationContext())
                || FindTaint.hasTaintClass()
                || FindTaint.hasTaintMemberVariables();
    }

    //检测是否为Monkey测试
    public boolean isMonkeyDetected(){
        // Returns FindMonkey.isUserAMonkey's answer unchanged.
        return FindMonkey.isUserAMonkey();
    }

    //---------------------------------------------------------防调试检测-Start
    public boolean isDebugged() {
        // If hasTracerPid throws, the exception is caught and that check counts as false.
        // isBeingDebugged is not wrapped, so its exceptions reach the caller.
        boolean b = false;
        try {
            b = FindDebugger.hasTracerPid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean b2 = FindDebugger.isBeingDebugged();
        return (b || b2);
    }
    //---------------------------------------------------------防调试检测-End
    //------------------------------------------------加固检测-End

    //取得分发签名SHA1值并用DES加密
    public String getSHA1_back(String keyBase64) {
        try {
            Context context = getApplicationContext();
            // Same result format as getMD5, but with the "SHA1" algorithm. Unlike getSHA1, the
            // fingerprint text is built by SignCheckUtil rather than here.
            String fingerprint = new com.elvotix.mytool.NetDetector.SignCheckUtil(context, "SHA1").getCertificateFingerprint();
            return DESCoder.des3EncodeECB(keyBase64, fingerprint);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }

    }

    //获取签名MD5原值
    public String getMD5Real() {
        try {
            Context context = getApplicationContext();
            // Returns the MD5 fingerprint without encryption, or the exception text on failure.
            return new com.elvotix.mytool.NetDetector.SignCheckUtil(context, "MD5").getCertificateFingerprint();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }
    }

    //获取签名SHA1原值
    public String getSHA1Real() {
        try {
            Context context = getApplicationContext();
            // Returns the SHA1 fingerprint from SignCheckUtil without encryption, or the exception
            // text on failure.
            return new com.elvotix.mytool.NetDetector.SignCheckUtil(context, "SHA1").getCertificateFingerprint();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }
    }

    //取得分发签名SHA1值，不走DES加密
    public String getSHA2() {
        // Same hashing and colon formatting as getSHA1, but returns the plain fingerprint instead
        // of encoding it.
        try {
            Context context = getApplicationContext();
            byte[] publicKey = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] publicKeyDigest = digest.digest(publicKey);
            StringBuffer hexString = new StringBuffer();
            // byte[]数值转为16进制字符串
            for (int i = 0; i < publicKeyDigest.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKeyDigest[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String fingerprint = hexString.toString();
            return fingerprint.substring(0, fingerprint.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }

    }

    //解密传递过来的数据
    public String getSHA3(String keyBase64, String data) {
        try {
            // Decodes data with the caller's key through DESCoder.des3DecodeECB. Any failure
            // returns the exception text instead of decoded data.
            return DESCoder.des3DecodeECB(keyBase64, data);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return  e.toString();
        } catch (Exception e) {
            e.printStackTrace();

            return  e.toString();
        }

    }
}
