package com.pridedor.platform.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a domain type that is exposed to other plug-ins: its DTOs live under
 * {@link #basePackageName()} and the listed {@link #event()} kinds are published for it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface PublicApi {

    /**
     * With CLASS retention these values are in the class file but not readable by reflection at
     * runtime.
     */
    String basePackageName();

    /**
     * Empty by default: the type is exposed but announces no events.
     */
    EventType[] event() default {};
}
