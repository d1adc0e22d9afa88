/*
 * Creates objects through reflection from a Class or a class name, logging and returning null
 * instead of throwing when loading, the supertype cast or the constructor call fails in one of the
 * caught ways. The name-based overloads load the class with Class.forName and may narrow it to a
 * required supertype with asSubclass. They then pass it to a Class-based overload, which looks up
 * a public constructor by exact parameter types and invokes it. The shorter overloads pass null
 * arrays, which become a no-argument constructor call. The deprecated overloads take only varargs
 * parameter types and invoke the found constructor without arguments.
 */
package nl.obrorex.codex.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllocationUtils
{
	private static final Logger sLogger = LoggerFactory.getLogger(AllocationUtils.class);

	//===============================================================================
	// Class creation
	//===============================================================================

	@Nullable
	public static <Type> Type createSilently(@NonNull Class<Type> classObject,                                         @NonNull String className)
	{
		// Null arrays make the four-argument overload use the public no-argument constructor of
		// className.
		return createSilently(classObject, className, (Class<?>[])null, (Object[])null);
	}

	@Nullable
	public static <Type> Type createSilently(                                         @NonNull String className)
	{
		// Null arrays select the no-argument constructor, and unlike the overload above, the
		// loaded class is not checked against any supertype.
		return createSilently(className, (Class<?>[])null, (Object[])null);
	}

	@Nullable public static <Type> Type createSilently(
		@NonNull Class<Type> classObject,
		@NonNull String className,
		@Nullable Class<?>[] parameterTypes, @Nullable Object[] parameters)
	{
		try
		{
			// asSubclass throws ClassCastException when className is not a classObject.
			Class<Type> loadedClass = (Class<Type>)Class.forName(className).asSubclass(classObject);
			return createSilently(loadedClass, parameterTypes, parameters);
		}
		catch (ClassNotFoundException e)
		{
			sLogger.error("class not found: {}", className);
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			sLogger.error("class casting failed: {} -> {}", className, classObject.getName());
			e.printStackTrace();
		}

		return null;
	}


	@Nullable
	public static <Type> Type createSilently(
		@NonNull String className,
		@Nullable Class<?>[] parameterTypes, @Nullable Object[] parameters)
	{
		Object result = null;
		try
		{
			// There is no asSubclass check here, so the unchecked cast lets any class through, and
			// a wrong type fails with ClassCastException only where the caller assigns the result.
			result = createSilently((Class<Type>)Class.forName(className), parameterTypes, parameters);
		}
		catch (ClassNotFoundException e)
		{
			sLogger.error("class not found: {}", className);
			e.printStackTrace();
		}

		return (Type)result;
	}


	@Nullable
	public static <Type> Type createSilently(
		@NonNull Class<Type> classObject,
		@Nullable Class<?>[] parameterTypes, @Nullable Object[] parameters)
	{
		// If either array is null, both are replaced, so the public no-argument constructor is
		// used; for example, parameterTypes {String.class} with parameters null still picks the
		// no-argument constructor.
		if (parameterTypes == null || parameters == null)
		{
			parameterTypes = new Class[0];
			parameters = new Object[0];
		}

		try
		{
			// getConstructor matches only public constructors whose declared parameter types equal
			// parameterTypes exactly and in order.
			java.lang.reflect.Constructor<Type> constructor = classObject.getConstructor(parameterTypes);
			// A parameters array whose length or element types do not fit the constructor raises
			// IllegalArgumentException, which is not caught here and reaches the caller.
			return constructor.newInstance(parameters);
		}
		catch (java.lang.NoSuchMethodException e)
		{
			sLogger.error("constructor not found for {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			// Wraps an exception thrown by the constructor body itself.
			sLogger.error("invocation failed for {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.InstantiationException e)
		{
			// Raised when classObject is abstract or an interface.
			sLogger.error("failed to instantiate {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.IllegalAccessException e)
		{
			sLogger.error("failed to instantiate {}", classObject.getName());
			e.printStackTrace();
		}

		return null;
	}

	@Deprecated
	@Nullable
	public static <Type> Type createSilently(
		@NonNull Class<Type> classObject,
		@NonNull String className,
		Class<?>... parameterTypes)
	{
		try
		{
			Class<Type> loadedClass = (Class<Type>)Class.forName(className).asSubclass(classObject);
			// Resolves to the varargs overload below, so the constructor found by parameterTypes
			// is invoked without arguments.
			return createSilently(loadedClass, parameterTypes);
		}
		catch (ClassNotFoundException e)
		{
			sLogger.error("class not found: {}", className);
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			sLogger.error("class casting failed: {} -> {}", className, classObject.getName());
			e.printStackTrace();
		}

		return null;
	}

	@Deprecated
	@Nullable
	public static <Type> Type createSilently(@NonNull Class<Type> classObject, Class<?>... parameterTypes)
	{
		// Stays null when any caught exception occurs, and is then returned as is.
		Type instance = null;
		try
		{
			// The constructor is looked up by parameterTypes, but newInstance is called without
			// arguments, so a constructor that takes any fails with IllegalArgumentException below.
			java.lang.reflect.Constructor<Type> constructor = classObject.getConstructor(parameterTypes);
			instance = constructor.newInstance();

			if (!classObject.isAssignableFrom(instance.getClass()))
			{
				sLogger.error("fragment is not derived from android.support.v4.app.Fragment");
				instance = null;
			}
		}
		catch (java.lang.NoSuchMethodException e)
		{
			sLogger.error("default constructor not found for {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			sLogger.error("failed to call default constructor on {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.InstantiationException e)
		{
			sLogger.error("failed to instantiate {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.IllegalAccessException e)
		{
			sLogger.error("failed to instantiate {}", classObject.getName());
			e.printStackTrace();
		}
		catch (java.lang.IllegalArgumentException e)
		{
			sLogger.error("no arguments for the constructor of {}", classObject.getName());
			e.printStackTrace();
		}

		return instance;
	}
}
