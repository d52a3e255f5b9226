/*
 * Static reflection helpers that build an object from a class name by trying each public
 * constructor in turn, capture the current call stack as trimmed text lines, list a class's
 * superclasses and interfaces, and test by canonical name whether one type extends or implements
 * another. The only shared state is a logger, which only the failure-tolerant builder uses.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionToolkit {

      private static Logger log = LoggerFactory.getLogger(ReflectionToolkit.class);

      /**
       * Delegates to getObject and turns any exception into a logged warning and a null result, so
       * callers must check for null.
       */
      public static Object getObjectIgnoringFailure(String implementation, Object... constructorParameters) {
            try {
                  return getObject(implementation, constructorParameters);
            } catch (Exception e) {
                  log.warn("Failed to build object from class \"{}\". Exception: {}", implementation, e);
                  return null;
            }
      }

      /**
       * Loads the class by fully qualified name, then calls each public constructor with the given
       * arguments and returns the first instance built without an exception. A constructor whose
       * own body throws is skipped just like one whose parameters do not fit. The order comes from
       * getConstructors, which is unspecified, so with several fitting constructors the chosen one
       * can vary. With no public constructor, or none that succeeds, NoSuchMethodException is
       * thrown.
       */
      public static Object getObject(String implementation, Object... constructorParameters)
                  throws ClassNotFoundException, InstantiationException, IllegalAccessException,
                  IllegalArgumentException, InvocationTargetException, SecurityException, NoSuchMethodException {
            Class<?> clazz = Class.forName(implementation);
            Class[] parameterTypes = new Class[constructorParameters.length];
            for (int i = 0; i < constructorParameters.length; i++) {
                  parameterTypes[i] = constructorParameters.getClass();
            }
            Constructor<?>[] constructors = clazz.getConstructors();
            for (Constructor<?> constructor : constructors) {
                  try {
                        return constructor.newInstance(constructorParameters);
                  } catch (Exception e) {
                        // constructor does not fit, try the next one
                  }
            }
            throw new NoSuchMethodException();
      }

      public static List<String> getStackTrace(boolean showJavaNative) {
            try {
                  throw new Exception();
            } catch (Exception e) {
                  StringWriter sw = new StringWriter();
                  PrintWriter pw = new PrintWriter(sw);
                  e.printStackTrace(pw);
                  String sStackTrace = sw.toString(); // stack trace as a string
                  List<String> result = new ArrayList<>();
                  for (String line : sStackTrace.split("\n")) {
                        // replace removes every "at " in the line, not only the frame prefix, and
                        // trim also strips the carriage return that splitting on a newline alone
                        // leaves behind.
                        line = line.replace("at ", "").trim();
                        // When showJavaNative is true, the header line java.lang.Exception stays
                        // first. Otherwise that header is filtered out with the JDK frames, and
                        // this method's own frame comes first. The later removal of index 0 drops
                        // whichever line is first.
                        if (showJavaNative) {
                              result.add(line);
                        } else if (!line.startsWith("javax.") && !line.startsWith("java.")) {
                              result.add(line);
                        }
                  }
                  // Remove the first remaining line
                  result.remove(0);
                  return result;
            }
      }

      public static List<Class<?>> getAllExtendedOrImplementedTypesRecursively(Class<?> clazz) {
            List<Class<?>> result = new ArrayList<>();

            while (true) {
                  result.add(clazz);

                  Class<?>[] interfaces = clazz.getInterfaces();
                  if (interfaces.length > 0) {
                        result.addAll(Arrays.asList(interfaces));

                        for (Class<?> interfaze : interfaces) {
                              result.addAll(getAllExtendedOrImplementedTypesRecursively(interfaze));
                        }
                  }

                  Class<?> superClass = clazz.getSuperclass();

                  if (superClass == null) {
                        break;
                  }
                  clazz = superClass;
                  if (Object.class.getCanonicalName().equals(clazz.getCanonicalName())) {
                        return result;
                  }

            }
            return result;
      }

      /**
       * Compares by canonical name. Any non-interface type counts as extending Object, and an
       * exact name match counts; otherwise the direct interfaces and then the superclass are
       * searched recursively. toExtend must have a canonical name, because a null name makes the
       * first equals call throw.
       */
      public static boolean extendsOrImplementsType(Class<?> classToExamine, Class<?> toExtend) {
            String extendedName = toExtend.getCanonicalName();
            if (extendedName.equals(Object.class.getCanonicalName()) && !classToExamine.isInterface()) {
                  return true;
            }

            String className = classToExamine.getCanonicalName();
            if (Object.class.getCanonicalName().equals(className)) {
                  return false;
            }

            if (extendedName.equals(className)) {
                  return true;
            }

            Class[] interfaces = classToExamine.getInterfaces();
            for (Class<?> interfaze : interfaces) {
                  if (extendsOrImplementsType(interfaze, toExtend)) {
                        return true;
                  }
            }

            Class<?> superClass = classToExamine.getSuperclass();
            if (superClass == null) {
                  return false;
            }
            return extendsOrImplementsType(superClass, toExtend);
      }
}
