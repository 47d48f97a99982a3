/*
 * Holds four account strings and moves them between JSON and an Android Parcel. toJson and
 * fromJson use the same four keys, and writeToParcel and CREATOR use the same field order, so each
 * pair reads back what the other wrote. The static assign helpers set one field and return the
 * value. CREATOR uses them to fill a fresh instance while it reads.
 */
package com.meizu.datamigration.backup.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.datamigration.backup.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Parcelable {
    public String flyme;
    public String userId;
    public String phone;
    public String nickName;

    /**
     * Stores s in phone and returns the same value, so a caller can set the field and use the
     * value in one expression. CREATOR calls this and its three sibling helpers in parcel order.
     */
    public static String assignPhone(AccountInfo accountInfo, String s) {
        String phone = s;
        accountInfo.phone = phone;
        return phone;
    }

    public static String assignUserId(AccountInfo accountInfo, String s) {
        String userId = s;
        accountInfo.userId = userId;
        return userId;
    }

    /**
     * Never returns null. A missing key leaves only its own field null; the other fields are still
     * read. Any error is only logged.
     */
    public static AccountInfo fromJson(JSONObject jSONObject) {
        AccountInfo accountInfo = new AccountInfo();
        try {
            // If a getString call throws, the catch ends the sequence, so the fields after that
            // read keep null while the ones before it stay set.
            accountInfo.setUserId(jSONObject.has("userId") ? jSONObject.getString("userId") : null);
            accountInfo.setNickName(jSONObject.has("nickName") ? jSONObject.getString("nickName") : null);
            accountInfo.setPhone(jSONObject.has("phone") ? jSONObject.getString("phone") : null);
            accountInfo.setFlyme(jSONObject.has("flyme") ? jSONObject.getString("flyme") : null);
        } catch (JSONException e) {
            Logger2.logError("AccountInfo", e);
        }
        return accountInfo;
    }

    public static String assignNickName(AccountInfo accountInfo, String s) {
        String nickName = s;
        accountInfo.nickName = nickName;
        return nickName;
    }

    public static String assignFlyme(AccountInfo accountInfo, String s) {
        String flyme = s;
        accountInfo.flyme = flyme;
        return flyme;
    }

    /**
     * org.json drops a key whose value is null. An object with a null field therefore serializes
     * without that key, and fromJson on the result leaves that field null.
     */
    public JSONObject toJson() {
        // The keys are the ones fromJson reads, so parsing the returned object gives back the same
        // four field values.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userId", this.userId);
            jSONObject.put("flyme", this.flyme);
            jSONObject.put("phone", this.phone);
            jSONObject.put("nickName", this.nickName);
        } catch (JSONException e) {
            Logger2.logError("AccountInfo", e);
        }
        return jSONObject;
    }

    public String getFlyme() {
        return this.flyme;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setFlyme(String flyme) {
        this.flyme = flyme;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes userId, flyme, phone, nickName in that order. createFromParcel reads them back in
     * exactly this order, so reordering one side alone shifts values into the wrong fields.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.userId);
        parcel.writeString(this.flyme);
        parcel.writeString(this.phone);
        parcel.writeString(this.nickName);
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        public AccountInfo[] newArray(int i) {
            return new AccountInfo[i];
        }

        public AccountInfo createFromParcel(Parcel parcel) {
            AccountInfo accountInfo = new AccountInfo();
            // Each readString consumes the next value, so these four calls must keep
            // writeToParcel's order.
            AccountInfo.assignUserId(accountInfo, parcel.readString());
            AccountInfo.assignFlyme(accountInfo, parcel.readString());
            AccountInfo.assignPhone(accountInfo, parcel.readString());
            AccountInfo.assignNickName(accountInfo, parcel.readString());
            return accountInfo;
        }
    };
}
