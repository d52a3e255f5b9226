package de.valnelio.azatothbasic.application;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.configuration.ConfigurationManager;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.exceptions.AlreadyRunningException;
import de.valnelio.azatothbasic.exceptions.ConfigNotAvailableException;
import de.valnelio.azatothbasic.implementations.configuration.FileBasedConfigurationManager;
import de.valnelio.azatothbasic.implementations.configuration.MergingConfigurationManager;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.implementations.localization.ConfigBasedLocalizer;
import de.valnelio.azatothbasic.localization.Localization;
import de.valnelio.azatothbasic.localization.Localizer;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.log.Logging;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.azatothbasic.tools.SynchronizedArrayList;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the top surface of the whole application. It should be extended once
 * and the resulting subclass should be used as main starter for the application.
 */
public abstract class Application {

	/**
	 * Set in start() and cleared in finishShutdown(); a second start() throws while this is set.
	 */
	private static Application app = null;
	
	private static Logger log = LoggerFactory.getLogger(Application.class);
	
	private SynchronizedArrayList<GlobalEventListener> listeners;
	
	private SynchronizedArrayList<ShutdownInteractor> interactors;
	
	private ApplicationState state = ApplicationState.UNKNOWN;
	
	private BackboneThread thread;
	
	private TrayIcon icon;
	
	private PopupMenu trayIconMenu;
	
	private ConfigurationManager manager;
	
	private Localizer localizer;
	
	/**
	 * Constructor. Creates a new <tt>Application</tt> object with a
	 * <tt>ConfigBasedLocalizer</tt> and a <tt>MergingConfigurationManager</tt>.
	 */
	protected Application() {
		// The three sources are passed in this order, and MergingConfigurationManager decides how
		// they override each other.
		this(
			new MergingConfigurationManager(
				new FileBasedConfigurationManager("config", true), 
				new FileBasedConfigurationManager("", true), 
				new FileBasedConfigurationManager("default", true)
			), 
			new ConfigBasedLocalizer()
		);
	}
	
	/**
	 * Constructor. Instantiates a new <tt>Application</tt> object with the passed
	 * <tt>ConfigurationManager</tt> and <tt>Localizer</tt>.
	 * 
	 * @param manager the <tt>ConfigurationManager</tt> to be used
	 * @param localizer the <tt>Localizer</tt> to be used
	 */
	protected Application(ConfigurationManager manager, Localizer localizer) {
		this(manager, localizer, new ArrayList<GlobalEventListener>());
	}
	
	/**
	 * Constructor. Instantiates a new <tt>Application</tt> object with the passed
	 * <tt>ConfigurationManager</tt>, <tt>Localizer</tt> and <tt>GlobalEventListener</tt> objects.
	 * 
	 * @param manager the <tt>ConfigurationManager</tt> to be used
	 * @param localizer the <tt>Localizer</tt> to be used
	 * @param list the list of initial <tt>GlobalEventListener</tt>
	 */
	protected Application(ConfigurationManager manager, Localizer localizer, List<GlobalEventListener> list) {
		listeners = new SynchronizedArrayList<GlobalEventListener>();
		this.manager = manager;
		this.localizer = localizer;
		// A null list and null entries are skipped here, but addListener() does not filter null.
		if (list != null) {
			for (GlobalEventListener l : list) {
				if (l != null) {
					this.listeners.add(l);
				}
			}
		}
		interactors = new SynchronizedArrayList<ShutdownInteractor>();
		// Without a system tray the menu stays null, so getTrayMenu() returns null.
		if (SystemTray.isSupported()) {
			trayIconMenu = new PopupMenu();
		}
	}
	
	/**
	 * Starts the application and sets the application state to <code>ApplicationState.RUNNING</code>.
	 * <code>init()</code> is called by the backbone thread started here.
	 * 
	 * @throws AlreadyRunningException if there is already a running application
	 */
	public void start() throws AlreadyRunningException {
		Thread.currentThread().setName("demoapp main thread");
		// Minimal logging is switched on first so the steps before configured logging can already
		// log.
		Logging.activateMinimalLog();
		// The state and its event change before the check below, so listeners see INITIALIZING
		// even when start() then throws.
		changeState(ApplicationState.INITIALIZING);
		if (app != null) {
			throw new AlreadyRunningException(this.getClass());
		}
		app = this;
		// The manager must be registered before printConfig() and configured logging read from
		// Config.
		if (manager != null) {
			Config.setConfigurationManager(manager);
		}
		printConfig("CORE");
		printConfig("LOG");
		// If configured logging fails, startup continues with minimal logging.
		try {
			Logging.activateConfiguredLog();	// then activate configured logging
			log.debug("Logging is alive!");
		} catch (ConfigNotAvailableException e) {
			log.error("Configured logging could not be initialized. Using minimal logging.", e);
		}
		if (localizer != null) {
			Localization.setLocalizer(localizer);
		}
		// The sleep defaults to 500 ms. The constructor throws AlreadyRunningException if a
		// BackboneThread was ever created before.
		thread = new BackboneThread(this, Config.getLong("application.backboneThread", "sleep", 500));
		Localization.setDefaultLanguage(Config.get("application", "defaultLanguage"));
		// RUNNING must be set before the thread starts, or its loop would see !isRunning() and end
		// at once.
		changeState(ApplicationState.RUNNING);
		thread.start();
		log.info("Application running.");
	}
	
	/**
	 * Logs the configuration of the passed source.
	 * 
	 * @param source the configuration source which should be logged
	 */
	private static void printConfig(String source) {
		StringBuilder coreConfigLog = new StringBuilder("Used " + source + " configuration:");
		for (Pair<String, String> pair : Config.getConfig(source)) {
			coreConfigLog.append("\n");
			coreConfigLog.append(pair.getFirst());
			coreConfigLog.append(": ");
			coreConfigLog.append(pair.getSecond());
		}
		log.debug(coreConfigLog.toString());
	}
	
	/**
	 * Returns whether this application is running.
	 * 
	 * @return <code>true</code> if this application is running
	 */
	public synchronized boolean isRunning() {
		// atomic read
		if (state == ApplicationState.RUNNING) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the current application state.
	 * 
	 * @return the current application state.
	 */
	public synchronized ApplicationState getState() {
		return state;
	}
	
	/**
	 * Will be called once directly after application start.
	 */
	protected abstract void init();
	
	/**
	 * Shuts the application down correctly as this method routes user interaction for 
	 * shutdown deflections.
	 */
	public void shutdown() {
		// Only a RUNNING application shuts down, so repeated calls after the first are ignored.
		if (!isRunning()) {
			log.warn("Application shutdown initiated although application is not running.");
			return;
		}
		changeState(ApplicationState.SHUTTING_DOWN);
		log.debug("shutdown interaction started (logging will switch off during that)");
		// All interactors are told about the shutdown before any of them is polled.
		for (ShutdownInteractor i : interactors) {
			i.shutdownIssued();
		}
		// Interactors are polled one after another until each returns false. One that never
		// returns false blocks this method, and the delay is logged once per interactor.
		for (ShutdownInteractor i : interactors) {
			boolean first = true;
			while (i.stopShutdown()) {
				TimeToolkit.tick();
				if (first) {
					log.debug("shutdown delayed by {} ...", i);
					first = false;
				}
			}
		}
		// Ending the backbone loop makes that thread call finishShutdown().
		thread.shutDown();
	}
	
	/**
	 * Shuts the application down. This means cleaning up and finalization.
	 */
	public void finishShutdown() {
		// This runs only after shutdown() has moved the state to SHUTTING_DOWN, so a stray call
		// does nothing.
		if (state != ApplicationState.SHUTTING_DOWN) {
			return;
		}
		try {
			shuttingDown();
			hideTrayIcon();
			TimeToolkit.sleep(thread.getSleepTime());	// wait one sleep cycle after the last action
			changeState(ApplicationState.SHUT_DOWN);
			app = null;
			System.exit(0);
		} catch (Throwable t) {
			log.warn("Application shutdown encountered an error.", t);
			changeState(ApplicationState.CRASHED);
			app = null;
			System.exit(1);
		}
	}
	
	/**
	 * Will be called before the shutdown process takes place.
	 */
	public abstract void shuttingDown();
	
	/**
	 * The event is delivered on the caller's thread while this monitor is held, so listeners on
	 * that thread can still call isRunning() and getState().
	 */
	private synchronized void changeState(ApplicationState state) {
		ApplicationState former = this.state;
		this.state = state;
		eventOccurred(new ApplicationStateEvent(state, former));
	}
	
	/**
	 * Adds a <tt>GlobalEventListener</tt> to this <tt>Application</tt>.
	 * 
	 * @param l the <tt>GlobalEventListener</tt> to add
	 */
	public void addListener(GlobalEventListener l) {
		// This check keeps the same listener from being registered twice.
		if (!listeners.contains(l)) {
			listeners.add(l);
			log.debug("added listener to application: {}", l);
		}
	}
	
	/**
	 * Removes a <tt>GlobalEventListener</tt> from this <tt>Application</tt>.
	 * 
	 * @param l the <tt>GlobalEventListener</tt> to remove
	 */
	public void removeListener(GlobalEventListener l) {
		listeners.remove(l);
		log.debug("removed listener from application: {}", l);
	}
	
	/**
	 * This is the public interface to throw <tt>GlobalEvent</tt>s.
	 * 
	 * @param ge the <tt>GlobalEvent</tt> to process
	 */
	public final void eventOccurred(GlobalEvent ge) {
		log.debug("Event occurred: {}", ge);
		Class<?> clazz = ge.getClass();
		for (GlobalEventListener l : listeners.getAll()) {
			// A listener gets only the events whose runtime class it accepts.
			if (l.listensTo(clazz))
				l.eventOccurred(ge);
		}
	}
	
	/**
	 * Get the running application.
	 * 
	 * @return <code>null</code> when no application is running
	 */
	public static Application getRunningApplication() {
		return app;
	}
	
	/**
	 * Creates and returns a mutable copy of the passed <tt>Document</tt>.
	 * 
	 * @param id the ID to give to the new <tt>Document</tt>
	 * @param d the <tt>Document</tt> to copy
	 * 
	 * @return a mutable <tt>Document</tt> befilled with the data of <tt>d</tt>
	 */
	public MutableDocument copyDocumentAsMutable(String id, Document d) {
		return new SimpleDocument(id, d);
	}
	
	/**
	 * Adds a <tt>ShutdownInteractor</tt> ({@link ShutdownInteractor}) to this <tt>Application</tt>.
	 * Null objects will be quietly ignored.
	 * 
	 * @param i the <tt>ShutdownInteractor</tt> to be added
	 */
	public void addShutdownInteractor(ShutdownInteractor i) {
		// Null and duplicate interactors are ignored.
		if (i != null && !interactors.contains(i))
			interactors.add(i);
	}
	
	/**
	 * Removes a <tt>ShutdownInteractor</tt> ({@link ShutdownInteractor}) from this <tt>Application</tt>.
	 * Calling this method with a null argument will do nothing.
	 * 
	 * @param i the <tt>ShutdownInteractor</tt> to remove
	 */
	public void removeShutdownInteractor(ShutdownInteractor i) {
		interactors.remove(i);
	}
	
	/**
	 * At most one icon is shown, and nothing happens without a system tray. The tooltip is the
	 * name, plus " (version 1.2)" for a version of " 1.2 " because blank versions are left out.
	 */
	public synchronized void showTrayIcon(BufferedImage image) {
		if (this.icon == null) {
			if (SystemTray.isSupported()) {
				icon = new TrayIcon(image);
				icon.setImageAutoSize(true);
				String trayTip = Config.get("application", "name");
				String trayTipVersion = Config.get("application", "version");
				if (trayTipVersion != null && !trayTipVersion.trim().isEmpty()) {
					trayTip += StringToolkit.implode(" (version ", trayTipVersion.trim(), ")");
				}
				icon.setToolTip(trayTip);
				icon.setPopupMenu(trayIconMenu);
			
				try {
					SystemTray tray = SystemTray.getSystemTray();
					tray.add(icon);
				} catch (AWTException e) {
					// The icon field stays set, so later calls will not try to add it again.
					log.warn("Tray icon could not be displayed.\n{}", e);
				}
			}
		}
	}
	
	public synchronized void hideTrayIcon() {
		if (this.icon != null) {
			if (SystemTray.isSupported()) {
				SystemTray tray = SystemTray.getSystemTray();
				tray.remove(icon);
				icon = null;
			}
		}
	}
	
	public PopupMenu getTrayMenu() {
		return trayIconMenu;
	}
	
}
