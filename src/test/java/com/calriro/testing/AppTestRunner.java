package com.calriro.testing;

import com.calriro.server.JokeServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app as its host does, against one server replacement per JVM on 127.0.0.1: the server
 * is started before any Application is created, and PATH_ROOT is pointed at it through the
 * klmh.path_root setting. The server's classes and this runner are shared with the sandbox, so
 * that there is one server and tests can read what it stored.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public static final JokeServer SERVER = JokeServer.start(0);

	static {
		System.setProperty("klmh.path_root", SERVER.root());
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.calriro.server").doNotAcquireClass(AppTestRunner.class.getName()).build();
	}
}
