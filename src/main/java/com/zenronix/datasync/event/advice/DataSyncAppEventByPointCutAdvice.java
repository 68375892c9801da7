/*
 * Reflection helper that reports whether an object has a field of the given name whose current
 * value is null; a null object or a field that is not found both give false.
 */
package com.zenronix.datasync.event.advice;

import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;

/**
 * 应用层感知事件
 *
 */
public class DataSyncAppEventByPointCutAdvice {

    /**
     * 对象有该字段且字段值为空
     */
    public static boolean fieldIsNull(Object object, String fieldName) {
        if (object == null) {
            return false;
        }
        Field field = ReflectUtil.getField(object.getClass(), fieldName);
        return field != null && ReflectUtil.getFieldValue(object, field) == null;
    }
}
