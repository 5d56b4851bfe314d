/*
 * Holds one eagerly created Config whose fields start at "0", or "" for bugly and the product ids.
 * parseJson replaces them from the asset file, and the getters read that shared instance. Call
 * parseJson before reading any key, or every getter returns its default. The two setters change
 * the instance at run time.
 */
package com.zalvidor.main;

import android.content.Context;

import com.bellebex.commonlib.utils.LogUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's channel and third-party SDK keys, read once at start from assets/config.json (each
 * key named as its getter; "0" or "" leaves that SDK off).
 */
public class Config {
    private static final String FILE = "config.json";
    /**
     * Created when the class loads, so getInstance never returns null, even before parseJson.
     */
    private static final Config instance = new Config();

    private String baiDu = "0";
    private String reyunKey = "0";
    private String umengKey = "0";
    private String umengChannel = "0";
    private String useDouyin = "0";
    private String subAgentId = "0";
    private String subPackageId = "0";
    private String kuaiShou = "0";
    private String openinstall = "0";
    private String dataLink = "0";
    private String dmp = "0";
    private String byteDance = "0";
    private String uc = "0";
    private String bugly = "";
    private String productKey = "";
    private String productCode = "";

    public static Config getInstance() {
        return instance;
    }

    /** A missing or unreadable file is logged and the defaults stay. */
    public static void parseJson(Context context) {
        try {
            // The file is read and parsed before any field changes, and optString does not throw,
            // so the fields are replaced all together or not at all.
            JSONObject json = new JSONObject(readAsset(context, FILE));
            // optString keeps the current value for a missing key and reads a number as text,
            // turning 123 into "123".
            instance.baiDu = json.optString("baiDu", instance.baiDu);
            instance.reyunKey = json.optString("reyunKey", instance.reyunKey);
            instance.umengKey = json.optString("umengKey", instance.umengKey);
            instance.umengChannel = json.optString("umengChannel", instance.umengChannel);
            instance.useDouyin = json.optString("useDouyin", instance.useDouyin);
            instance.subAgentId = json.optString("subAgentId", instance.subAgentId);
            instance.subPackageId = json.optString("subPackageId", instance.subPackageId);
            instance.kuaiShou = json.optString("kuaiShou", instance.kuaiShou);
            instance.openinstall = json.optString("openinstall", instance.openinstall);
            instance.dataLink = json.optString("dataLink", instance.dataLink);
            instance.dmp = json.optString("dmp", instance.dmp);
            instance.byteDance = json.optString("byteDance", instance.byteDance);
            instance.uc = json.optString("uc", instance.uc);
            instance.bugly = json.optString("bugly", instance.bugly);
            instance.productKey = json.optString("productKey", instance.productKey);
            instance.productCode = json.optString("productCode", instance.productCode);
        } catch (Exception e) {
            LogUtil.printExceptionInfo("Config", "parse " + FILE + " error: ", e);
        }
    }

    static String readAsset(Context context, String name) throws Exception {
        // Reads the whole asset as UTF-8 and closes the stream even when reading fails. A missing
        // asset throws, and parseJson catches it.
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getBaiDu() {
        return baiDu;
    }

    public String getReyunKey() {
        return reyunKey;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public String getUseDouyin() {
        return useDouyin;
    }

    public String getSubAgentId() {
        return subAgentId;
    }

    /**
     * Changes the shared instance; a later parseJson puts back the file's value when the file has
     * this key.
     */
    public void setSubAgentId(String subAgentId) {
        this.subAgentId = subAgentId;
    }

    public String getSubPackageId() {
        return subPackageId;
    }

    public void setSubPackageId(String subPackageId) {
        this.subPackageId = subPackageId;
    }

    public String getkuaiShou() {
        return kuaiShou;
    }

    public String getOpeninstall() {
        return openinstall;
    }

    public String getDataLink() {
        return dataLink;
    }

    public String getDmp() {
        return dmp;
    }

    public String getByteDance() {
        return byteDance;
    }

    public String getUc() {
        return uc;
    }

    public String getBugly() {
        return bugly;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductCode() {
        return productCode;
    }

    @Override
    public String toString() {
        // Lists every key except productKey and productCode.
        return "Config{baiDu=" + baiDu + ", reyunKey=" + reyunKey + ", umengKey=" + umengKey
                + ", umengChannel=" + umengChannel + ", useDouyin=" + useDouyin + ", subAgentId=" + subAgentId
                + ", subPackageId=" + subPackageId + ", kuaiShou=" + kuaiShou + ", openinstall=" + openinstall
                + ", dataLink=" + dataLink + ", dmp=" + dmp + ", byteDance=" + byteDance + ", uc=" + uc
                + ", bugly=" + bugly + "}";
    }
}
