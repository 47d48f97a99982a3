/*
 * Carries optional ad tracking values, filled through a fluent Builder and turned into a form
 * parameter map whose keys are the wire names noted on each field.
 */
package app.valderia;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 各环节所需参数不同 , 用 Builder 的方式实现
 */
public class AdTrackParams{

    /**
     * key : position_id
     */
    public String positionId;
    /**
     * key : request_id
     */
    public String requestId;
    /**
     * key : kw
     */
    public String keyword;
    /**
     * key : biz
     */
    public String biz;

    /**
     * key : download_pkg
     */
    public String downloadPkg;
    /**
     * key : status
     */
    public String status;
    /**
     * key : action
     */
    public String action;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each with method sets one field and returns the same builder so calls chain; fields left
     * unset stay null.
     */
    public static class Builder{

        public String positionId;

        public  String requestId;

        public  String keyword;

        public  String biz;

        public  String downloadPkg;

        public  String status;

        public  String action;

        public Builder withPositionId(String var){
            positionId = var;
            return this;
        }

        public Builder withRequestId(String var){
            requestId = var;
            return this;
        }

        public Builder withKeyword(String var){
            keyword = var;
            return this;
        }

        public Builder withBiz(String var){
            biz = var;
            return  this;
        }

        public Builder withDownloadPkg(String var){
            downloadPkg = var;
            return this;
        }

        public Builder withStatus(String var){
            status = var;
            return this;
        }

        public Builder withAction(String var){
            action = var;
            return this;
        }

        /**
         * Copies all seven fields into a new instance, so a builder can be reused and later setter
         * calls leave earlier built params unchanged.
         */
        public AdTrackParams build(){
            AdTrackParams params = new AdTrackParams();
            params.action = this.action;
            params.biz = this.biz;
            params.keyword = this.keyword;
            params.downloadPkg = this.downloadPkg;
            params.positionId = this.positionId;
            params.requestId = this.requestId;
            params.status = this.status;
            return params;
        }
    }

    /**
     * Returns a new mutable HashMap holding only non-null, non-empty values: positionId 12 with
     * status empty gives just position_id=12. Callers may add entries to it, as the uploader does
     * with its common parameters.
     */
    public Map<String,String> toMap(){
        Map<String,String> map = new HashMap<>();
        if(!TextUtils.isEmpty(positionId)){
            map.put("position_id",positionId);
        }
        if(!TextUtils.isEmpty(requestId)){
            map.put("request_id",requestId);
        }
        if(!TextUtils.isEmpty(keyword)){
            map.put("kw",keyword);
        }
        if(!TextUtils.isEmpty(biz)){
            map.put("biz",biz);
        }
        if(!TextUtils.isEmpty(downloadPkg)){
            map.put("download_pkg",downloadPkg);
        }
        if(!TextUtils.isEmpty(status)){
            map.put("status",status);
        }
        if(!TextUtils.isEmpty(action)){
            map.put("action",action);
        }
        return map;
    }

}
