/*
 * Each getter names one file a native crash leaves for a single session, except exit info, which
 * is a parsed record rather than a file.
 */
package com.aliyun.emas.apm.crash.internal;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;

/**
 * The files a native crash leaves in its session folder.
 */
public interface NativeSessionFileProvider {
    File getMinidumpFile();

    File getTombstoneInfoFile();

    CrashAnalysisReport.ApplicationExitInfo getApplicationExitInto();

    File getMetadataFile();

    File getMeminfoFile();

    File getStatusFile();

    File getLogcatFile();

    File getMapsFile();

    File getFdsFile();

    File getJavaStackFile();
}
