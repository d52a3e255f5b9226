/*
 * A tree of log levels keyed by the parts of a class name, such as de, valnelio, X. setSeverity
 * walks a path and creates nodes as needed. getSeverity returns the level of the deepest node
 * along the path that is not UNKNOWN. Setting UNKNOWN prunes branches left without any level.
 * toString prints the set levels as dotted paths.
 */
package de.valnelio.azatothbasic.log;

import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogNode {

    /**
     * UNKNOWN means no level is set here, so lookups fall back to the nearest ancestor that has
     * one.
     */
    private Severity severity = Severity.UNKNOWN;
    private Map<String, LogNode> children = new HashMap<String, LogNode>();

    /**
     * Consumes the hierarchy list: one element is removed per level, so the caller's list ends up
     * changed; a null severity does nothing.
     */
    public void setSeverity(Severity newSeverity, List<String> hierarchy) {
        if(newSeverity != null) {
            if(hierarchy.isEmpty()) {
                severity = newSeverity;

                if(newSeverity == Severity.UNKNOWN) {
                    deletionCheck();
                }
            } else {
                String nextCategory = hierarchy.remove(0);
                // Clearing never creates nodes; it descends only where a child exists, then prunes
                // empty children at each level on the way back up.
                if(newSeverity == Severity.UNKNOWN) {
                    if(children.containsKey(nextCategory)) {
                        children.get(nextCategory).setSeverity(newSeverity, hierarchy);
                    }

                    deletionCheck();
                } else {
                    if(!children.containsKey(nextCategory)) {
                        children.put(nextCategory, new LogNode());
                    }

                    children.get(nextCategory).setSeverity(newSeverity, hierarchy);
                }

            }
        }
    }

    /**
     * Removes children with no level anywhere below them; keys are collected first because
     * removing during keySet iteration would throw ConcurrentModificationException.
     */
    private synchronized void deletionCheck() {
        List<String> toDelete = new ArrayList<String>();
        for(String childKey : children.keySet()) {
            if(!children.get(childKey).hasContent()) {
                toDelete.add(childKey);
            }
        }

        for(String key : toDelete) {
            children.remove(key);
        }
    }

    /**
     * True when this node or any descendant has a level other than UNKNOWN.
     */
    private boolean hasContent() {
        if(severity == Severity.UNKNOWN) {
            for(String childKey : children.keySet()) {
                if(children.get(childKey).hasContent()) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    public Severity getSeverity(List<String> hierarchy) {
        if(hierarchy.isEmpty()) {
            return severity;
        } else {
            // Copies the list before removing from it, so unlike setSeverity this leaves the
            // caller's list intact.
            hierarchy = ListToolkit.copy(hierarchy);
            String first = hierarchy.remove(0);
            if(children.containsKey(first)) {
                LogNode child = children.get(first);
                Severity childSeverity = child.getSeverity(hierarchy);
                // For example, with de at WARN and nothing set below it, a lookup of
                // de.valnelio.X returns WARN.
                return childSeverity == Severity.UNKNOWN ? severity : childSeverity;
            } else {
                return severity;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(severity != Severity.UNKNOWN) {
            sb.append(severity);
            sb.append("\n");
        }
        String shove = ".";
        for(String key : children.keySet()) {
            String child = children.get(key).toString();
            if(!child.isEmpty()) {
                sb.append(key);
                sb.append(shove);
                // Prefixes every line of the child text with the key, so nested levels print as
                // dotted paths such as de.valnelio.DEBUG.
                sb.append(child.replace("\n", "\n" + key + shove));
                sb.append("\n");
            }
        }

        // trim drops the trailing newline; a subtree with no levels prints as an empty string,
        // which the parent skips.
        return sb.toString().trim();
    }

    /**
     * Drops all per-path levels; initial becomes the root level, used for any path with nothing
     * set below it.
     */
    public void reset(Severity initial) {
        children.clear();
        severity = initial;
    }

}
