/*
 * Checks that without the logger system property AppSecLogger.getLogger returns a Log4jLogger, and
 * that each level reaches the log4j logger of the same name.
 */
package com.minozo.appsec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Runs without the logger system property, so log4j is used. */
public class AppSecLoggerTest {

	@Test
	public void logsThroughLog4jByDefault() {
		final List events = new ArrayList();
		Logger log4j = Logger.getLogger("appsec.test");
		// Setting DEBUG here keeps the debug call from being filtered out by whatever level the
		// root logger is configured with.
		log4j.setLevel(Level.DEBUG);
		log4j.addAppender(new NullAppender() {
			// Overriding doAppend records the level and message, where NullAppender alone would
			// drop the event. The Throwable is not recorded, so the warn call shows as "WARN w".
			public void doAppend(LoggingEvent event) {
				events.add(event.getLevel() + " " + event.getMessage());
			}
		});
		AppSecLogger logger = AppSecLogger.getLogger("appsec.test");
		assertTrue(logger instanceof Log4jLogger);
		logger.debug("d");
		logger.info("i");
		logger.warn("w", new Exception());
		logger.error("e");
		assertEquals("[DEBUG d, INFO i, WARN w, ERROR e]", events.toString());
	}
}
