/*
 * Reflection helpers for finding and using fields and methods, including non-public ones, by
 * walking up the class hierarchy, plus a stack trace formatter. findField and findFieldInHierarchy
 * call each other as they climb superclasses, and setFieldValue builds on them. findMethod's
 * result is meant for invokeMethod, which opens access and swallows invocation failures.
 */
package app.files;

import android.app.Activity;
import android.view.View;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

	public static Field findField(Class<?> clazz, String fieldName) {
		return findFieldInHierarchy(clazz, fieldName, Object.class);
	}

	/**
	 * The recursive step goes through findField, so below the first level the search stops at
	 * Object rather than at stopClass.
	 */
	public static Field findFieldInHierarchy(Class<?> clazz, String fieldName, Class stopClass) {
		if (clazz == stopClass) {
			try {
				return clazz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				return null;
			}
		} else {
			try {
				return clazz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				Class superCls = clazz.getSuperclass();
				return findField(superCls, fieldName);
			}
		}
	}

	/**
	 * Uses declared methods at each level, so private ones are found; the walk does not go above
	 * View or Activity, though those classes themselves are searched.
	 */
	public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramType) {
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(methodName, paramType);
		} catch (Exception e) {
			// cus it's possible find in super class.
		}
		if (method == null) {
			if (clazz != View.class && clazz != Activity.class) {
				Class<?> superClazz = clazz.getSuperclass();
				if (superClazz != null) {
					method = findMethod(superClazz, methodName, paramType);
				}
			}
		}
		return method;
	}

	public static String getStackTraceText(Throwable exception) {
		// Try-with-resources closes both writers; any failure yields an empty string.
		try (Writer writer = new StringWriter(); PrintWriter printWriter = new PrintWriter(writer)) {
			exception.printStackTrace(printWriter);
			return writer.toString();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns null for a null method, a failed invocation, or a method that itself returns null,
	 * so callers cannot tell these cases apart.
	 */
	public static Object invokeMethod(final Object object, final Method method, final Object... params) {
		if (method == null) {
			return null;
		}
		try {
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			if (method.getReturnType() == Void.class) {
				method.invoke(object, (Object[]) params);
				return null;
			}
			return method.invoke(object, (Object[]) params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Searches from the object's runtime class upward and returns false when the field is missing
	 * or cannot be set.
	 */
	public static <T> boolean setFieldValue(T requestClazz, String fieldName, Object fieldValue) {
		Field fromLocFieldPosBean = findField(requestClazz.getClass(), fieldName);
		if (fromLocFieldPosBean == null) {
			return false;
		}
		try {
			fromLocFieldPosBean.setAccessible(true);
			fromLocFieldPosBean.set(requestClazz, fieldValue);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
