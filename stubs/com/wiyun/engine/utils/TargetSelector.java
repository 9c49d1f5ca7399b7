// Stand-in for the game engine's callback: calls a method named by a signature string, such as
// "gotoMenu(float)", "func(int)" or "toggleSound", on its target by reflection.
package com.wiyun.engine.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TargetSelector {
	private final Object target;
	private final String selector;
	private final Object[] arguments;

	public TargetSelector(Object target, String selector, Object[] arguments) {
		this.target = target;
		this.selector = selector;
		this.arguments = arguments;
	}

	/** Calls the method with the given arguments. */
	public void invoke() {
		call(arguments);
	}

	/** Calls a scheduled method: a float first argument is replaced by the elapsed time. */
	public void invoke(float elapsed) {
		Object[] args = arguments == null ? null : arguments.clone();
		if (args != null && args.length > 0 && args[0] instanceof Float) {
			args[0] = elapsed;
		}
		call(args);
	}

	private void call(Object[] args) {
		int open = selector.indexOf('(');
		String name = open < 0 ? selector : selector.substring(0, open);
		String params = open < 0 ? "" : selector.substring(open + 1, selector.indexOf(')')).trim();
		String[] typeNames = params.isEmpty() ? new String[0] : params.split(",");
		try {
			Class<?>[] types = new Class<?>[typeNames.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = typeOf(typeNames[i].trim());
			}
			Method method = target.getClass().getMethod(name, types);
			method.invoke(target, args == null ? new Object[0] : args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no method " + selector + " on " + target.getClass(), e);
		}
	}

	private static Class<?> typeOf(String name) throws ClassNotFoundException {
		switch (name) {
		case "float":
			return float.class;
		case "int":
			return int.class;
		default:
			return Class.forName(name);
		}
	}
}
