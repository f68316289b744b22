package com.calrenor.common.util;

/**
 * The sdk tasks' name for Logger; LogHelper.log is Logger.log.
 */
public class LogHelper extends Logger {
}
