/*
 * Group description parsed from a JSON string. The fields are package-private, only fromJson fills
 * them, and the getters hand them to SDKDataBridge.
 */
package com.mobile.game.cloud.sdk;

import com.bellebex.commonlib.utils.LogUtil;

import org.json.JSONObject;

public class GameGroupData {
      int agentId;

      int groupId;

      String groupDir;

      int tid;

      int subPackageId;

      String packageName;

    public int getAgentId() {
        return agentId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupDir() {
        return groupDir;
    }

    public int getTid() {
        return tid;
    }

    public int getSubPackageId() {
        return subPackageId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Never throws and never returns null: any failure is logged and the partly filled object is
     * returned. For "{}" every int is 0 and both strings are "". For text that is not JSON the
     * parse fails first, so the ints stay 0 and both strings stay null.
     */
    public static GameGroupData fromJson(String json) {
        GameGroupData data = new GameGroupData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            data.agentId = jsonObject.optInt("agentId");
            data.groupId = jsonObject.optInt("groupId");
            data.groupDir = jsonObject.optString("groupDir", "");
            data.tid = jsonObject.optInt("tid");
            data.subPackageId = jsonObject.optInt("subPackageId");
            data.packageName = jsonObject.optString("packageName", "");
        } catch (Exception e) {
            LogUtil.print("GameGroupData", "parse error:" + e.toString());
        }
        return data;
    }

    @Override
    public String toString() {
        return "GameGroupData{" +
                "agentId=" + agentId +
                ", groupId=" + groupId +
                ", groupDir='" + groupDir + '\'' +
                ", tid=" + tid +
                ", subPackageId=" + subPackageId +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
