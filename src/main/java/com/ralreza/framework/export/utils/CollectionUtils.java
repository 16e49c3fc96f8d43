package com.ralreza.framework.export.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils {

    /**
     * 判断集合是否为空
     *
     * @param collection 集合
     * @return null或无元素时为true
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null is checked first, so isEmpty is never called on a null collection.
        return collection == null || collection.isEmpty();
    }
}
