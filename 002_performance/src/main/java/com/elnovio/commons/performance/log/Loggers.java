package com.elnovio.commons.performance.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standard location for accessing loggers.
 */
public class Loggers {

   /** The logger to use for performance analyzer messages. */
   public static final Logger PERF_ANALYZER = LoggerFactory.getLogger("Perf.Analyzer");

}
