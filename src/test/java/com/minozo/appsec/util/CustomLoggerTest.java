/*
 * Runs with the logger system property naming Recorder. It checks that AppSecLogger.getLogger
 * builds that class and that AccessControlFactory logs through it.
 */
package com.minozo.appsec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minozo.appsec.actrl.AccessControlFactory;

import org.junit.Test;

/**
 * Runs in a JVM of its own (see pom.xml) with -Dcom.minozo.appsec.util.logger naming the Recorder
 * below.
 */
public class CustomLoggerTest {

	public static class Recorder extends AppSecLogger {
		/**
		 * Static, so the messages of every Recorder instance collect in one buffer that the test
		 * can read afterwards.
		 */
		static StringBuilder log = new StringBuilder();
		private String name;

		public Recorder(String name) {
			this.name = name;
		}

		/**
		 * Only this method records; every other level and overload does nothing, so the test can
		 * observe debug output only.
		 */
		public void debug(String msg) {
			log.append(name).append(": ").append(msg).append('\n');
		}

		public void debug(String msg, Throwable t) {
		}

		public void info(String msg) {
		}

		public void info(String msg, Throwable t) {
		}

		public void warn(String msg) {
		}

		public void warn(String msg, Throwable t) {
		}

		public void error(String msg) {
		}

		public void error(String msg, Throwable t) {
		}
	}

	@Test
	public void usesTheNamedLoggerClass() throws Exception {
		// In its own JVM this is the first creation of the instance, so the factory's creation
		// message is logged through a Recorder named after the factory class.
		AccessControlFactory.getInstance("partner", "dev", "payroll");
		assertEquals(Recorder.class, AppSecLogger.getLogger("any").getClass());
		assertTrue(Recorder.log.toString().contains(
				"com.minozo.appsec.actrl.AccessControlFactory: Created the AccessControl instance for partner.dev\n"));
	}
}
