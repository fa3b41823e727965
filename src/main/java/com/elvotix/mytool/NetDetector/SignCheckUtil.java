/*
 * Reads the first signing certificate of the running app's package, digests its encoded form with
 * the algorithm named at construction, and returns the digest as colon-separated uppercase hex
 * pairs. The context supplies the package manager and package name, and the type string goes to
 * MessageDigest.getInstance. Any failure is printed and yields an empty string.
 */
package com.elvotix.mytool.NetDetector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignCheckUtil {

    public SignCheckUtil(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    private static final String TAG = "sign";
    /**
     * The only constructor always overwrites this default with the type it is given.
     */
    private String type = "SHA1";

    private Context context = null;
    public String cer = null;

    public String getCertificateFingerprint() {

        //获取包管理器
        PackageManager pm = context.getPackageManager();

        //获取当前要获取 SHA1 值的包名
        String packageName = context.getPackageName();

        String hexString = "";

        try {

            byte[] cert = null;

            // 9.0+以上，要使用这种新的方法来获取app签名
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES);

                Signature[] sigs = info.signingInfo.getApkContentsSigners();
                cert = sigs[0].toByteArray();

            } else {
                //返回指定包名的安装信息（包括与包名关联的证书信息）
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature sig = packageInfo.signatures[0];
                cert = sig.toByteArray();
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(cert);
            //证书工厂类
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            //X509 证书，X.509 是一种非常通用的证书格式
            X509Certificate x509 = (X509Certificate) cf.generateCertificate(bais);
            //加密算法的类，这里返回实现指定摘要算法的 MessageDigest对象
            MessageDigest md = MessageDigest.getInstance(type);
            //证书摘要
            byte[] publicKey = md.digest(x509.getEncoded());
            //字节到十六进制的格式转换
            hexString = byte2HexFormatted(publicKey);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // hexString stays empty when any step above throws, so callers get an empty string rather
        // than an exception.
        return hexString.trim();
    }

    /**
     * 将指定byte数组转换成字符串
     *
     * @param b byte数组
     * @return 字符串
     */
    private String byte2HexFormatted(byte[] b) {
        //创建一个字符串生成器,长度为字节数组的 2 倍,因为字节转换成 16 进制后都是 2 位
        StringBuilder sb = new StringBuilder(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            //转换成 16 进制,每个字节之间用 ":" 隔开
            String plainText = Integer.toHexString(b[i]);
            int len = plainText.length();
            if (len == 1) {
                plainText = "0" + plainText;
            }
            if (len > 2) {
                plainText = plainText.substring(len - 2, len);
            }
            //转换成大写
            sb.append(plainText.toUpperCase());
            // The separator is skipped after the last pair, so three bytes give AB:CD:EF.
            if (i < b.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
}
