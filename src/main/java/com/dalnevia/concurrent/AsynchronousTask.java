/*
 * Marks a Callable returning Boolean as work that AsynchronousTaskRunner can run.
 */
package com.dalnevia.concurrent;

import java.util.concurrent.Callable;

public interface AsynchronousTask extends Callable<Boolean> {

}
