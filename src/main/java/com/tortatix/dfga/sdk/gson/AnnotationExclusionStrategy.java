/*
 * Makes Gson skip every class and field that carries the Exclude annotation, which works because
 * Exclude is retained at runtime.
 */
package com.tortatix.dfga.sdk.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * @hide
 */
public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return clazz.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipField(final FieldAttributes field) {
        return field.getAnnotation(Exclude.class) != null;
    }

}
