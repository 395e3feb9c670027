package io.calvaza.android.common;

/**
 * Turns an I into an O.
 */
public interface Converter<I, O> {
    O convert(I input);
}
