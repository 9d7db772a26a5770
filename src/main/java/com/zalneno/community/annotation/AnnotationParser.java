package com.zalneno.community.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Applies the binders an activity declares: @LayoutBinder sets its content view, @ViewBinder fills a
 * field with the view of that id, @OnClickBinder makes clicks on those views call the method (which
 * takes the clicked View, or nothing).
 */
public class AnnotationParser {

	public static void injectActivity(final Activity activity) {
		Class<?> cls = activity.getClass();
		LayoutBinder layout = cls.getAnnotation(LayoutBinder.class);
		if (layout != null) {
			activity.setContentView(layout.value());
		}
		for (Field field : cls.getDeclaredFields()) {
			ViewBinder view = field.getAnnotation(ViewBinder.class);
			if (view != null) {
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(view.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (final Method method : cls.getDeclaredMethods()) {
			OnClickBinder click = method.getAnnotation(OnClickBinder.class);
			if (click == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : click.value()) {
				activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (method.getParameterTypes().length == 1) {
								method.invoke(activity, v);
							} else {
								method.invoke(activity);
							}
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				});
			}
		}
	}
}
