/*
 * Callback through which an object receives the application context it runs in.
 */
package com.telnevan;

import com.telnevan.app.IApplicationContext;

public interface IApplicationContextAware {

	void setApplicationContext(IApplicationContext context);

}
