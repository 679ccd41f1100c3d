/*
 * Extends the Robolectric runner so that System.exit and System.runFinalizersOnExit calls made
 * inside the sandbox reach ProcessExit instead of the real JVM. findInterceptors adds
 * ExitInterceptor to the default interceptors. createClassLoaderConfig keeps ProcessExit out of
 * the instrumenting class loader. The interceptor serves calls both through its handle function
 * and through direct method handles bound to ProcessExit.
 */
package com.welberex.tomi3.full;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric with the app's System.exit and System.runFinalizersOnExit handed to ProcessExit.
 */
public class AppTestRunner extends RobolectricTestRunner
{
    public AppTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors()
    {
        // Robolectric's own interceptors stay in place, and the exit interceptor is appended after
        // them.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        // Without doNotAcquireClass the sandbox would load its own copy of ProcessExit, and the
        // status it records would not be the one the tests read.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(ProcessExit.class)
                .build();
    }

    public static class ExitInterceptor extends Interceptor
    {
        public ExitInterceptor()
        {
            super(new MethodRef(System.class, "exit"), new MethodRef(System.class, "runFinalizersOnExit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature)
        {
            return (theClass, value, params) -> {
                if (signature.methodName.equals("exit"))
                {
                    // Only exit is forwarded. runFinalizersOnExit falls through to return null and
                    // does nothing. The cast expects the int argument to arrive boxed as an
                    // Integer.
                    ProcessExit.exit((Integer) params[0]);
                }
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException
        {
            // The static method is looked up by the intercepted name and type, so ProcessExit's
            // exit(int) and runFinalizersOnExit(boolean) must keep System's signatures.
            return MethodHandles.lookup().findStatic(ProcessExit.class, methodName, type);
        }
    }
}
