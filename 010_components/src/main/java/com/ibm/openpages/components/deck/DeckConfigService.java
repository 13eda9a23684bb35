/*
 * Loads the deck settings file into a DeckConfig through the base configuration service, with a
 * DeckConfigValidator checking the result. The JSON is read by a mapper whose module sends every
 * DeckWidget value through a deserializer that knows three widget names. Loading then rebuilds the
 * per-type index and lets Spring inject into each widget. getDeckConfig loads on first use, then
 * returns the config held by the base class.
 */
package com.ibm.openpages.components.deck;

import com.openpages.apps.common.ConfigService;
import com.openpages.sdk.admin.configuration.ConfigCache;
import com.openpages.sdk.admin.configuration.IConfig;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class DeckConfigService extends ConfigService {
	private final static String DECK_CONFIG_FILE = "deck_config.json";
	
	/**
	 * This is field injection, so the value stays null unless Spring creates the service, and
	 * widget loading depends on it.
	 */
	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	public DeckConfigService() {
		super(new DeckConfigValidator());
	}
	
	public DeckConfigService(String jsonString, String jsonStringMeta,
			HttpServletRequest request) throws Exception {
		super(new DeckConfigValidator(), jsonString, jsonStringMeta, request);
	}

	/**
	 * Synchronized, so concurrent first calls start the load only once; the loaded flag is checked
	 * while the lock is held.
	 */
	public synchronized DeckConfig getDeckConfig(HttpServletRequest request)
			throws Exception {
		if(getIsConfigLoaded() == false){
			reload(null, null);
		}
		return (DeckConfig) getConfig(request);
	}
	
	@Override
	protected void loadConfigObjects(InputStream in,
			boolean isInitializing, HttpServletRequest request) throws Exception {
		if(in != null){
			// Each name is registered with a widget class, so a DeckWidget in the JSON can be read
			// as that class.
			DeckWidgetDeserializer deserializer = new DeckWidgetDeserializer();
			deserializer.registerWidget("circleWidget", DeckCircleWidget.class);
			deserializer.registerWidget("tableWidget", DeckTableWidget.class);
			deserializer.registerWidget("activityView", DeckActivityViewWidget.class);
			
			SimpleModule module = new SimpleModule("DeckWidgetDeserializerModule", new Version(1, 0, 0, null));
			module.addDeserializer(DeckWidget.class, deserializer);
			
			ObjectMapper mapper = new ObjectMapper();
			mapper.registerModule(module);
			
			// The base class keeps the parsed object, and the steps below read it back through
			// getConfig().
			deserializeJson(in, isInitializing, mapper, DeckConfig.class, request);
			if(((DeckConfig) getConfig()).getObjects() != null){
				// A saved configuration also holds the index by type, read as objects of its own; the
				// index is built from the list again, so that it holds the widgets wired below.
				((DeckConfig) getConfig()).setObjects(((DeckConfig) getConfig()).getObjects());
				// Widgets are built by Jackson, not Spring, so autowireBean injects the
				// dependencies their classes declare. Object configs with no widget list are
				// skipped.
				for(DeckObjectConfig oc: ((DeckConfig) getConfig()).getObjects()){
					if(oc.getWidgetList()!=null){
						for(DeckWidget w: oc.getWidgetList()) {
							beanFactory.autowireBean(w);
						}
					}
				}
			}
		}
	}

	@Override
	protected String getFileName() {
		return DECK_CONFIG_FILE;
	}

	/**
	 * Reads from the shared ConfigCache by file name, not from this instance.
	 */
	@Override
	public IConfig getConfig(String fileName) throws Exception {
		return ConfigCache.getConfig(fileName);
	}

}
