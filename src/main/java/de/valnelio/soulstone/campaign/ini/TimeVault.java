/*
 * Adds up how long each name has been timed, treating TimeToolkit.now values as milliseconds. At
 * most one name runs at a time: start folds the running interval into the vault, opens a new one
 * and refreshes the parent's timer button. getText folds in the running interval for current
 * totals, formats them longest first and restarts the same name.
 */
package de.valnelio.soulstone.campaign.ini;

import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class TimeVault {

  public static final String GM = "GM";
  public static final String PREFIX = "PC ";

  /**
   * Total time per name; the running interval is only added when stop folds it in.
   */
  private Map<String, Long> vault;
  private String currentName;
  private long currentStart;
  private IniPanel parent;

  public TimeVault(IniPanel parent) {
    this.parent = parent;
    reset();
  }

  public synchronized void stop() {
    if (currentName != null) {
      long now = TimeToolkit.now();
      long duration = now - currentStart;
      if (vault.containsKey(currentName)) {
        duration += vault.get(currentName);
      }

      vault.put(currentName, duration);
    }

    currentName = null;
    currentStart = 0;
  }

  public synchronized void start(String name) {
    stop();

    if (name != null) {
      currentStart = TimeToolkit.now();
      currentName = name;
    }

    // Updates the button label in IniPanel, so the toggle button there must already exist.
    parent.updateTimeButton();
  }

  private synchronized String getText() {
    String name = currentName;
    stop();

    List<Pair<String, Long>> pairs = new ArrayList<>();
    for (String key : vault.keySet()) {
      pairs.add(new Pair<>(key, vault.get(key)));
    }
    pairs.sort((a, b) -> ObjectToolkit.compare(b.getSecond(), a.getSecond()));

    List<String> tokens = new ArrayList<>();
    for (Pair<String, Long> pair : pairs) {
      // Rounds to the nearest second, then splits into h, min and s and leaves out zero parts.
      // Example: 3725400 ms gives 3725 s, shown as "1 h 2 min 5 s"; anything under 500 ms shows
      // "-".
      long seconds = (pair.getSecond() + 500) / 1000;
      long minutes = seconds / 60;
      seconds -= minutes * 60;
      long hours = minutes / 60;
      minutes -= hours * 60;

      List<String> timeTokens = new ArrayList<>();
      if (hours > 0) {
        timeTokens.add(hours + " h");
      }
      if (minutes > 0) {
        timeTokens.add(minutes + " min");
      }
      if (seconds > 0) {
        timeTokens.add(seconds + " s");
      }
      if (timeTokens.isEmpty()) {
        timeTokens.add("-");
      }

      tokens.add(pair.getFirst() + ": " + ListToolkit.convertToString(timeTokens, " "));
    }

    String result = ListToolkit.convertToString(tokens, "\n");

    // Restarting splits the interval at this moment, so no time is lost or counted twice.
    start(name);

    return result;
  }

  public synchronized String getCurrentName() {
    return currentName;
  }

  public void displayState() {
    String text = getText();
    JOptionPane.showMessageDialog(parent, text, "Times", JOptionPane.PLAIN_MESSAGE);
  }

  public void reset() {
    vault = new HashMap<>();
    currentName = null;
    currentStart = 0;
  }
}
