/*
 * Tags a method with one or more view ids, kept at runtime for reflective lookup.
 */
package com.zalneno.community.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClickBinder {
	public abstract int[] value();
}
