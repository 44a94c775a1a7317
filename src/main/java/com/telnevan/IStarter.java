/*
 * Lifecycle hook that is started and stopped with the application context.
 */
package com.telnevan;

import com.telnevan.app.IApplicationContext;

public interface IStarter {

	void start(IApplicationContext context);

	void stop(IApplicationContext context);

}
