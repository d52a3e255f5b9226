package de.valnelio.azatothbasic.development.documentcreator;

import de.valnelio.azatothbasic.toolkit.StringToolkit;

/**
 * A simple container class storing document fields with comments.
 * 
 * 
 */
public class DocumentField {
    
    public String name;
    public String type;
    public String comment;

    public DocumentField(String name, String type) {
        this.name = name;
        this.type = type;
    }
    
    /**
     * Gets the comment or "uncommented".
     * 
     * @return Comment or marker.
     */
    public String getComment() {
        if (StringToolkit.hasContent(comment)) {
            String c = comment.trim();
            c = StringToolkit.capitalizeFirst(c);
            if (!c.endsWith("."))
                c += ".";
            return c;
        } else
            return "uncommented";
    }

    
    
    public String getKey() {
        return "KEY_" + StringToolkit.toUpperCaseWithUnderscores(name);
    }
}
