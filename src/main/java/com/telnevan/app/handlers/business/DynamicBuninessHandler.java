/*
 * Routes request events to handler objects held in fields of the concrete subclass that carry
 * @HZHHandler. On the first onEvent, reflection over the runtime class's own declared fields
 * builds a map keyed "eventType_requestType". Each request is then looked up by its exact key,
 * then by "eventType_" as a catch-all for that event type, and otherwise goes to
 * onUnhandledRequest. Only fields declared directly on the runtime class are scanned, not those of
 * its superclasses.
 */
package com.telnevan.app.handlers.business;

import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicBuninessHandler extends BuninessHandlerBase {
	static Logger logger = LoggerFactory.getLogger(DynamicBuninessHandler.class);
	@Retention(value = RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface HZHHandler {
		/**
		 * Leaving request empty registers the key "event_", which matches any request type for
		 * that event.
		 */
		String request() default "";
		int event() default 0;
	}

	public static interface IRequestHandler {
		public boolean handle(HZHRequest request, HZHMap arg, HZHEvent event);
	}
	private boolean loaded = false;
	
	Map<String, IRequestHandler> handlers = new HashMap<>();
	
	protected void loadHandlers(){
		Class<?> cls = this.getClass();
		for(Field f : cls.getDeclaredFields()){
			// Fields typed as IRequestHandler, a subtype, or a supertype such as Object all
			// qualify; if a value then fails the cast, the exception is logged and the field
			// skipped.
			if(IRequestHandler.class.isAssignableFrom(f.getType()) || f.getType().isAssignableFrom(IRequestHandler.class)){
				HZHHandler ann = f.getAnnotation(HZHHandler.class);
				if(ann!=null){
					try {
						f.setAccessible(true);
						handlers.put(ann.event()+"_"+ann.request(), (IRequestHandler)f.get(this));
					} catch (Exception e) {
						logger.warn("loading IRequestHandler failed",e);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onEvent(HZHEvent event) {
		if(loaded==false){
			// Loading waits for the first event, not the constructor, so that subclass field
			// initializers have already run when the fields are read.
			loaded = true;loadHandlers();
		}
		
		if(!(event.getData() instanceof HZHRequest)){
			return false;
		}
		
		HZHRequest request = (HZHRequest)event.getData();
		// Example: event type 5 with request type "login" gives the key "5_login".
		String key = event.getType()+"_"+request.getType();
		
		// arg stays null when the request data is not an HZHMap.
		HZHMap arg = null;
		if(request.getData() instanceof HZHMap){
			arg = (HZHMap)request.getData();
		}
		
		if(handlers.containsKey(key)){
			return handlers.get(key).handle(request, arg, event);
		}else if(handlers.containsKey(event.getType()+"_")){
			return handlers.get(event.getType()+"_").handle(request, arg, event);
		}
		else{
			return onUnhandledRequest(request, arg, event);
		}
	}
	
	/**
	 * The default logs the request and event types and returns false; subclasses may override it.
	 */
	protected boolean onUnhandledRequest(HZHRequest request, HZHMap arg, HZHEvent event){
		logger.warn(String.format("unhandled request,request type:%s,event type:0x%x ",request.getType(),event.getType()));
		return false;
	}
}
