/*
 * Decorates any CharacterManagement so that each interface call is timed with System.nanoTime. The
 * total time and the call count are added up per method name. Each public method forwards to the
 * wrapped instance inside try/finally, so a call that throws is timed as well. A daemon thread
 * started by the constructor prints the totals every five seconds when anything changed. Both maps
 * are touched only inside the synchronized methods, so caller threads and the logging thread share
 * them under the wrapper's lock.
 */
package de.valnelio.soulstone.chargen.management;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a wrapper that logs measured call times for each method on the CharacterManagement interface.
 * 
 */
public class TimeMeasuringCharacterManagementWrapper implements CharacterManagement, Runnable {
	private static Logger log = LoggerFactory.getLogger(TimeMeasuringCharacterManagementWrapper.class);
	private CharacterManagement wrapped;
	/**
	 * Nanoseconds summed per method name since construction; nothing ever resets them.
	 */
	private Map<String, Long> cumulatedTimes;
	private Map<String, Integer> cumulatedCount;
	/**
	 * Set by each recorded call and cleared after printing, so idle periods produce no log output.
	 */
	private boolean changed;

	public TimeMeasuringCharacterManagementWrapper(CharacterManagement wrapped) {
		this.wrapped = wrapped;
		this.cumulatedTimes = new HashMap<>();
		this.cumulatedCount = new HashMap<>();
		this.changed = false;
		// The thread is started from the constructor, so logging begins as soon as the wrapper
		// exists. Being a daemon, it does not keep the JVM alive.
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public int getMaxLevel() {
		long start = start();
		try {
			return wrapped.getMaxLevel();
		} finally {
			// Runs in finally, so the time is recorded whether the wrapped call returns or throws.
			// The string must match the method name, because it is the map key.
			end(start, "getMaxLevel");
		}
	}

	@Override
	public CharacterBlueprint createBlueprint() {
		long start = start();
		try {
			return wrapped.createBlueprint();
		} finally {
			end(start, "createBlueprint");
		}
	}

	@Override
	public PlayerCharacter buildCharacter(CharacterBlueprint characterBlueprint) {
		long start = start();
		try {
			return wrapped.buildCharacter(characterBlueprint);
		} finally {
			end(start, "buildCharacter");
		}
	}

	@Override
	public CharacterBlueprint pickOption(CharacterBlueprint blueprint, Choice choice) {
		long start = start();
		try {
			return wrapped.pickOption(blueprint, choice);
		} finally {
			end(start, "pickOption");
		}
	}

	@Override
	public CharacterBlueprint dropOption(CharacterBlueprint blueprint, Choice choice) {
		long start = start();
		try {
			return wrapped.dropOption(blueprint, choice);
		} finally {
			end(start, "dropOption");
		}
	}

	@Override
	public Map<String, List<Option>> getAvailableOptions(CharacterBlueprint characterBlueprint) {
		long start = start();
		try {
			return wrapped.getAvailableOptions(characterBlueprint);
		} finally {
			end(start, "getAvailableOptions");
		}
	}

	@Override
	public boolean areAllSlotsFilled(CharacterBlueprint characterBlueprint) {
		long start = start();
		try {
			return wrapped.areAllSlotsFilled(characterBlueprint);
		} finally {
			end(start, "areAllSlotsFilled");
		}
	}

	@Override
	public CharacterBlueprint changeLevel(CharacterBlueprint characterBlueprint, int newLevel) {
		long start = start();
		try {
			return wrapped.changeLevel(characterBlueprint, newLevel);
		} finally {
			end(start, "changeLevel");
		}
	}

	@Override
	public void changeName(CharacterBlueprint characterBlueprint, String newName) {
		long start = start();
		try {
			wrapped.changeName(characterBlueprint, newName);
		} finally {
			end(start, "changeName");
		}
	}

	@Override
	public boolean isLegalName(String name) {
		long start = start();
		try {
			return wrapped.isLegalName(name);
		} finally {
			end(start, "isLegalName");
		}
	}

	@Override
	public List<String> getRandomNames() {
		long start = start();
		try {
			return wrapped.getRandomNames();
		} finally {
			end(start, "getRandomNames");
		}
	}

	@Override
	public int getBaseSkillLevel() {
		long start = start();
		try {
			return wrapped.getBaseSkillLevel();
		} finally {
			end(start, "getBaseSkillLevel");
		}
	}

	@Override
	public Option readOption(String type, String id) {
		long start = start();
		try {
			return wrapped.readOption(type, id);
		} finally {
			end(start, "readOption");
		}
	}


	@Override
	public List<Slot> getInnateBlueprintSlots() {
		long start = start();
		try {
			return wrapped.getInnateBlueprintSlots();
		} finally {
			end(start, "getInnateBlueprintSlots");
		}
	}


	@Override
	public List<Skill> getSkills() {
		long start = start();
		try {
			return wrapped.getSkills();
		} finally {
			end(start, "getSkills");
		}
	}


	@Override
	public int getMaxSoulstones(int level) {
		long start = start();
		try {
			return wrapped.getMaxSoulstones(level);
		} finally {
			end(start, "getMaxSoulstones");
		}
	}


	@Override
	public List<String> getOrigins() {
		long start = start();
		try {
			return wrapped.getOrigins();
		} finally {
			end(start, "getOrigins");
		}
	}

	@Override
	public Storage getStorage() {
		long start = start();
		try {
			return wrapped.getStorage();
		} finally {
			end(start, "getStorage");
		}
	}

	private long start() {
		return System.nanoTime();
	}

	private void end(long start, String call) {
		end(start, call, System.nanoTime());
	}

	/**
	 * Synchronized because caller threads and the logging thread both use the maps. Example: calls
	 * of 3 ms and 5 ms to getSkills leave 8,000,000 ns and a count of 2.
	 */
	synchronized private void end(long start, String call, long end) {
		long time = end - start;
		if (this.cumulatedTimes.containsKey(call)) {
			this.cumulatedTimes.put(call, this.cumulatedTimes.get(call) + time);
			this.cumulatedCount.put(call, this.cumulatedCount.get(call) + 1);
		} else {
			this.cumulatedTimes.put(call, time);
			this.cumulatedCount.put(call, 1);
		}
		this.changed = true;
	}

	@Override
	public void run() {
		while (true) {
			// Checks every five seconds in an endless loop.
			TimeToolkit.sleep(5000);
			log();
		}
	}

	synchronized private void log() {
		if (!changed) {
			return;
		}
		// Copies the keys into a list so they can be sorted by name without touching the map.
		List<String> calls = new ArrayList<>(cumulatedTimes.keySet());
		calls.sort((a, b) -> {
			return a.compareTo(b);
		});
		log.debug("Call info loop");
		for (String c : calls) {
			// Converts nanoseconds to milliseconds; 8,000,000 ns prints as 8.0 ms.
			log.debug("  {}: {} ms; {} calls", c, cumulatedTimes.get(c) / 1e6, cumulatedCount.get(c));
		}
		changed = false;
	}
}
