/*
 * Gives the app one shared EventHub, created eagerly when the class loads and reached only through
 * getInstance.
 */
package com.torletor.event;

import com.dortera.transo.event.EventHub;

/**
 * <pre>
 *  应用事件管道
 * </pre>
 * 
 */
public class AppEventHub extends EventHub {

    /**
     * The private constructor stops other code from creating a second hub.
     */
    private AppEventHub() {
        super();
    }

    private static final AppEventHub INSTANCE = new AppEventHub();

    public static AppEventHub getInstance() {
        return INSTANCE;
    }

}
