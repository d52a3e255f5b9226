package de.valnelio.azatothbasic.toolkit.support;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;

import java.util.TimerTask;

public class SafeTimerTask extends TimerTask {

	private TimerTask nested;

	private final Logger logger;

	private boolean run;

	public SafeTimerTask(TimerTask nested) {
		this(nested, LoggerFactory.getLogger(SafeTimerTask.class));
	}

	/**
	 * Protects the nested task against exceptions and logs a warning in case of an
	 * exception.
	 * 
	 * @param nested the task to protect
	 * @param logger the logger for the warning
	 */
	public SafeTimerTask(TimerTask nested, Logger logger) {
		this.nested = nested;
		this.logger = logger;

		// A null nested task turns run into a no-op instead of throwing.
		run = nested != null;
	}

	@Override
	public void run() {
		if (run) {
			try {
				nested.run();
			} catch (Throwable t) {
				logger.warn("Safe timer task failed in execution. {}", t);
			}
		}
	}

}
