/*
 * Tracks which devices are online and how to reach them, and fans pushed events out to devices,
 * users or groups. Login events store a route per device, add the device to its user's chain and
 * add the user to its group's chain. Logout and peer-disconnected events drop only the device's
 * route. Push events walk these maps: a group push visits its users, a user push visits its
 * devices, and a device push hands the event and the stored route to transferEvent. Group
 * membership is pruned only during a group push.
 */
package com.telnevan.app.handlers;

import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.app.handlers.business.BuninessHandlerBase;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * client presence handler,this handler accept client online and offline events,transfer push message event
 * 
 */
public class ClientPresenceHandler extends BuninessHandlerBase{
	
	static Logger logger = LoggerFactory.getLogger(ClientPresenceHandler.class);
	
	/**
	 * Group name to its users; entries are created on demand by getGroupUsers.
	 */
	Map<String,IChain<String>> groupMap = new ConcurrentHashMap<String,IChain<String>>();
	Map<String,IChain<String>> userMap = new ConcurrentHashMap<String,IChain<String>>();//一个用户可以登录多个设备
	/**
	 * Device to its computed route, written on login and removed on logout or disconnect; a device
	 * with no entry cannot be pushed to.
	 */
	Map<String,String> deviceMap = new HashMap<String,String>();//一个设备绑定一条路由
	
	/**
	 * calculate device route,if the giving previous route contains a connected gateway,route through that gateway,otherwise reverse the previous route (with the local route appended)
	 * 
	 * @param route
	 * @param device
	 * @param localRoute
	 * @return
	 */
	protected String calculateRoute(String route,String device,String localRoute)
	{
		// With route "A,GT1,B" and device "D1", if GT1 is a connected peer the result is "GT1,D1".
		// Otherwise, with localRoute "L", "A,GT1,B,L" is passed to reverseRoute and ",D1" is
		// appended. Only the first hop starting with "GT" is checked, and a null route gives null.
		if(route != null)
		{
			Optional<String> targetGatewayOpt = Arrays.asList(route.split(",")).stream().filter(new Predicate<String>() {
				@Override
				public boolean test(String t) {
					return t.startsWith("GT");
				}
			}).findFirst();
			
			if(targetGatewayOpt.isPresent()){
				String targetGateway = targetGatewayOpt.get();
				if(connector.hasPeer(targetGateway)){
					return new StringBuilder(targetGateway).append(",").append(device).toString();
				}
			}
			
			if(StringUtils.hasText(localRoute))
			{
				route = new StringBuilder(route).append(",").append(localRoute).toString();
			}
			
			return new StringBuilder(this.reverseRoute(route)).append(",").append(device).toString();
		}
		return null;
	}
	
	protected IChain<String> getGroupUsers(String group)
	{
		IChain<String> chain = groupMap.get(group);
		if(chain == null)
		{
			// Checked again under the map lock so two threads creating the same group end up
			// sharing one chain.
			synchronized (groupMap) {
				if(groupMap.containsKey(group) == false)
				{
					chain = new Chain<String>();
					groupMap.put(group, chain);
				}
				else{
					chain = groupMap.get(group);
				}
			}
		}
		
		return chain;
	}
	
	protected IChain<String> getUserDevices(String user)
	{
		IChain<String> chain = userMap.get(user);
		if(chain == null)
		{
			// Same create-once pattern as getGroupUsers, keyed by user.
			synchronized (userMap) {
				if(userMap.containsKey(user) == false)
				{
					chain = new Chain<String>();
					userMap.put(user, chain);
				}
				else{
					chain = userMap.get(user);
				}
			}
		}
		
		return chain;
	}
	
	protected void handleOfflineEvent(HZHEvent e)
	{
		HZHMap eventData = (HZHMap) e.getData();
		String device = eventData.getString("device", null);
		
		if(device != null)
		{
			deviceMap.remove(device);
		}
		
	}
	
	protected void handleOnlineEvent(HZHEvent e)
	{
		HZHMap eventData = (HZHMap) e.getData();
		String device = eventData.getString("device", null);
		String group = eventData.getString("group", null);
		String user = eventData.getString("user", null);
		
		// e.getRoute() is the route the login event arrived on; it is appended before reversal
		// when no connected gateway is found.
		String route = this.calculateRoute(eventData.getString("route", null),device,e.getRoute());
		
		// Stored even when calculateRoute returns null, in which case pushes to this device report
		// failure.
		this.deviceMap.put(device, route);
		
		// Without a user the device only gets a route; the group is recorded only when a user is
		// present too.
		if(StringUtils.hasText(user))
		{
			IChain<String> userdevices = this.getUserDevices(user);
			// The indexOf check keeps duplicates out when the same device logs in again.
			if(userdevices.indexOf(device) < 0)
				userdevices.add(device);
			
			if(StringUtils.hasText(group))
			{
				IChain<String> g = this.getGroupUsers(group);
				if(g.indexOf(user) < 0)
					g.add(user);
			}
		}
	}
	
	protected void handlePushEvent(HZHEvent e)
	{
		HZHMap eventData = (HZHMap) e.getData();
		HZHEvent pushEvent = (HZHEvent) eventData.get("event");
		String target = eventData.getString("target", null);
		String dest =  eventData.getString("dest", null);
		if(target == null || dest == null){
			logger.info("target or dest is missing from the push event:" + e);
			return;
		}
		
		// dest may list several comma-separated targets: for target "user" and dest "u1,u2", each
		// of u1 and u2 gets the event. Unknown target values are ignored.
		Arrays.asList(StringUtils.commaDelimitedListToStringArray(dest)).forEach(new Consumer<String>() {
			@Override
			public void accept(String d) {
				switch (target) {
				case "device":
					pushEventToDevice(d, pushEvent);
					break;
				case "user":
					pushEventToUser(d, pushEvent);
					break;
				case "group":
					pushEventToGroup(d, pushEvent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public boolean onEvent(HZHEvent e) {
		// PEER_DISCONNECTED carries a map with a "device" key, as built by
		// DeviceConnectionStatusPublisher, so it shares the logout path; the method returns true
		// for every type.
		switch (e.getType()) {
		case EventTypes.EVENT_PUSH:
			this.handlePushEvent(e);
			break;
		case EventTypes.LOGIN_EVENT:
			this.handleOnlineEvent(e);
			break;
		case EventTypes.LOGOUT_EVENT:
			this.handleOfflineEvent(e);
			break;
		case EventTypes.PEER_DISCONNECTED:
			this.handleOfflineEvent(e);
			break;
		default:
			break;
		}
		return true;
	}
	
	protected boolean pushEventToDevice(String device,HZHEvent e)
	{
		logger.debug("pushing event to device,device:" + device + ",event:" + e);
		String route = this.deviceMap.get(device);
		if(route == null)
			return false;
		
		transferEvent(e, route);
		return true;
	}
	
	protected void pushEventToGroup(String group,HZHEvent e)
	{
		logger.debug("pushing event to group,group:" + group + ",event:" + e);
		IChain<String> users = this.groupMap.get(group);
		if(users == null || users.size() == 0)
			return;
		
		IChain.IEnumeration<String> userEnume = users.getEnumeration();
		while (userEnume.hasMoreElements()) {
			String user = userEnume.nextElement();
			
			// A user none of whose devices has a stored route (count 0) is removed from the group,
			// so later group pushes skip it.
			if(user != null && this.pushEventToUser(user, e) == 0)
			{
				users.remove(user);
			}
		}
	}
	
	/**
	 * Returns how many of the user's devices had a stored route; 0 also when the user is unknown
	 * or has no devices.
	 */
	protected int pushEventToUser(String user,HZHEvent e)
	{
		int v = 0;
		logger.debug("pushing event to user,user:" + user + ",event:" + e);
		IChain<String> devices = this.userMap.get(user);
		if(devices == null || devices.size() == 0)
			return v;
		
		IChain.IEnumeration<String> deviceEnum = devices.getEnumeration();
		
		while (deviceEnum.hasMoreElements()) {
			String device = deviceEnum.nextElement();
			
			if(device != null && this.pushEventToDevice(device, e))
				v += 1;
		}
		
		return v;
	}
}
