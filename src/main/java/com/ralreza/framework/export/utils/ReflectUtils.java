/*
 * Reads a field by name through reflection. The search starts at the object's runtime class and
 * moves up through each superclass to Object, so a subclass field hides a superclass field with
 * the same name.
 */
package com.ralreza.framework.export.utils;

import com.ralreza.framework.export.exception.ExportException;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public class ReflectUtils {

    /**
     * 通过属性名获取对象的属性值
     *
     * @param data 数据对象
     * @param name 属性名，在数据对象的类或其父类中查找，私有属性亦可
     * @return 属性值
     */
    public static Object getFieldValueWithName(Object data, String name) {
        for (Class<?> type = data.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(data);
            } catch (NoSuchFieldException e) {
                //当前类无此属性，继续查找父类
            } catch (IllegalAccessException e) {
                throw new ExportException(String.format("获取属性值异常：%s", name), e);
            }
        }
        // Reached only when no class in the chain declares the field; a null data argument fails
        // earlier, at getClass.
        throw new ExportException(String.format("找不到属性：%s，类型：%s", name, data.getClass().getName()));
    }
}
