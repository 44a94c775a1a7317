package com.telnevan.model.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Which fields of a class are mapped: 0 all of them, 1 only the HZHField ones, otherwise all but
 * the HZHIgnore ones.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HZHObject {

	int value() default 0;

}
