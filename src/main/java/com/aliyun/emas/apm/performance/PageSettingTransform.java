package com.aliyun.emas.apm.performance;

/**
 * Parses the "page" rule, which has the same fields as the "startup" rule.
 */
public class PageSettingTransform extends StartupSettingTransform {
}
