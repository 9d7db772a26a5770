/*
 * Tags a type with one layout resource id, kept at runtime so reflection can read it.
 */
package com.zalneno.community.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutBinder {
	public abstract int value();
}
