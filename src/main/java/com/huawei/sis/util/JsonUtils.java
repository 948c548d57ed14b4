/*
 * Parses JSON text into a given class with one shared Jackson mapper. The mapper matches
 * snake_case JSON keys such as trace_id to camelCase fields such as traceId and skips keys the
 * class lacks, and it wraps parse failures in SisException.
 */
package com.huawei.sis.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.huawei.sis.exception.SisException;

/**
 * json工具
 */
public class JsonUtils {
    /**
     * 共用的mapper
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * 字符串转对象
     */
    public static <T> T str2Obj(final String str, final Class<T> clazz) throws SisException {
        try {
            return MAPPER.readValue(str, clazz);
        } catch (JsonProcessingException e) {
            // Malformed or mismatched JSON reaches callers only as the checked SisException, with
            // code SIS.0001 and Jackson's message.
            throw new SisException("SIS.0001", e.getMessage());
        }
    }
}
