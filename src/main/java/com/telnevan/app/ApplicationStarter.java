/*
 * Starts and stops a configured list of IStarter components in list order, passing the same
 * context to each. start throws a RuntimeException when the list is null or empty, while stop then
 * simply returns.
 */
package com.telnevan.app;

import com.telnevan.IStarter;

import java.util.List;

/**
 * 
 * special starter,simply invoke compontent start method
 * 
 */
public class ApplicationStarter implements IStarter {
	
	private List<IStarter> compontents;

	public List<IStarter> getCompontents() {
		return compontents;
	}
	public void setCompontents(List<IStarter> compontents) {
		this.compontents = compontents;
	}
	
	public void start(IApplicationContext context) {
		if(this.compontents == null || this.compontents.size() == 0)
		{
			throw new RuntimeException("not compontents are defined.");
		}
		
		for (IStarter s : this.compontents) {
			s.start(context);
		}
	}
	public void stop(IApplicationContext context) {
		if(this.compontents == null || this.compontents.size() == 0)
		{
			return;
		}
		
		for (IStarter s : this.compontents) {
			s.stop(context);
		}
	}
}
