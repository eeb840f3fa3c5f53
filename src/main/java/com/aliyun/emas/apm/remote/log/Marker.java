/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.aliyun.emas.apm.remote.log;

public interface Marker {
}
