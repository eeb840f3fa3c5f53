package com.aliyun.emas.apm.crash;

/**
 * Handed to the manager with its collaborators; the crash module keeps its reports in the
 * FileStore, so this holds nothing of its own.
 */
class CacheStore {
}
