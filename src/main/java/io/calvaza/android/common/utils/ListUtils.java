/*
 * Small list helpers: emptiness checks that accept null, and an element-by-element mapping into a
 * new list.
 */
package io.calvaza.android.common.utils;

import io.calvaza.android.common.Converter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ListUtils {

    /**
     * Builds a new ArrayList with one converted item per input item, kept in input order. A null
     * list throws NullPointerException. Null items are passed to the converter unchanged.
     */
    public static <I,O> List<O> convertList(List<I> list, Converter<I,O> converter) {
        List<O> result = new ArrayList<>();
        for (I item : list) {
            result.add(converter.convert(item));
        }
        return result;
    }

    public static boolean isEmpty(@Nullable List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable List<?> list) {
        return !(list == null || list.isEmpty());
    }

}
