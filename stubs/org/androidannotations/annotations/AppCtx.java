package org.androidannotations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the AndroidAnnotations annotation that androidannotations-api 4.8.0 lacks: marks a
 * field that the generated {@code X_} subclass fills with the application context.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface AppCtx {
}
