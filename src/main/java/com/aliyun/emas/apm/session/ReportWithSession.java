package com.aliyun.emas.apm.session;

import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.DeviceInfo;
import com.aliyun.emas.apm.report.Sdk;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stored report file with its events and the session's app execution.
 */
public class ReportWithSession {
    public JSONArray events;
    public File reportFile;
    public Sdk sdk;
    public AppInfo appInfo;
    public long start;
    public String launchSession;
    public DeviceInfo deviceInfo;
    public JSONObject executionJson;
    public JSONObject user;
    public double sampleRate;
}
