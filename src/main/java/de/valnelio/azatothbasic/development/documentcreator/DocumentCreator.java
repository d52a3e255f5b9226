package de.valnelio.azatothbasic.development.documentcreator;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.LineBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p>
 * This document creator allows you to create a document implementation class.
 * Type the field declarations into the left side and they will be converted to a document sub class.
 * </p>
 * 
 * 
 */
public class DocumentCreator extends JFrame {
    
    private static final long serialVersionUID = 1625557339412269284L;
    
    

    private static final int SPACING = 2;
    private static final int LABEL_SIZE = 80;
    
    private JTextField      tfName;
    private JTextArea       taInput;
    private JTextArea       taCode;
    
    
    /**
     * Creates new instance.
     */
    public DocumentCreator() {
        super("Azatoth Document Creator");
        
        getRootPane().setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));
        setSize(800, 600);
        setMinimumSize(new Dimension(600, 400));
        
        setLayout(new BorderLayout(SPACING, SPACING));
        
        Font font = new Font("Consolas", Font.PLAIN, 12);
        
        JPanel paLeft = new JPanel(new BorderLayout(SPACING, SPACING));
        paLeft.setPreferredSize(new Dimension(400, 1));
        add(paLeft, BorderLayout.WEST);
        
        tfName = new JTextField("ExampleDocument");
        paLeft.add(SwingToolkit.addLabel("Class name", tfName, LABEL_SIZE), BorderLayout.NORTH);
        
        LineBuilder example = new LineBuilder();
        example.append("// an integer");
        example.append("int myInteger");
        example.append("");
        example.append("// a long");
        example.append("long myLong");
        example.append("");
        example.append("// a double");
        example.append("double myDouble");
        example.append("");
        example.append("// a boolean");
        example.append("boolean myBoolean");
        example.append("");
        example.append("// a string");
        example.append("String myString");
        example.append("");
        example.append("// a document");
        example.append("MutableDocument myDocument");
        example.append("");
        example.append("// a list of string");
        example.append("List<String> myStringList");
        example.append("");
        example.append("// a list of string in alternate representation");
        example.append("Strings myOtherStringList");
        example.append("");
        example.append("// a list of documents");
        example.append("List<MutableDocument> myDocumentList");
        example.append("");
        example.append("// a list of documents in alternate representation");
        example.append("Documents myOtherDocumentList");
        example.append("");
        
        taInput = SwingToolkit.buildTextArea(example.toString(), true);
        taInput.setLineWrap(false);
        taInput.setFont(font);
        JScrollPane jsp = new JScrollPane(taInput);
        paLeft.add(jsp, BorderLayout.CENTER);
        
        paLeft.add(SwingToolkit.buildButton("Generate", new ActionListener[]{ae -> {generate();}}), BorderLayout.SOUTH);

        
        taCode = SwingToolkit.buildTextArea("", false);
        taCode.setLineWrap(false);
        taCode.setFont(font);
        jsp = new JScrollPane(taCode);
        add(jsp, BorderLayout.CENTER);
        
    }
    
    
    
    /**
     * Generates the code.
     */
    private void generate() {
        
        try {
        
            String lastLine = "";
            List<DocumentField> fields = new ArrayList<>();
            String[] lines = taInput.getText().split("\n");
            for (String line : lines) {
                line = line.trim();
                if (StringToolkit.isLegalName(line.replaceAll("[;<>]", ""), 3, false, true) && line.contains(" ")
                        && !Character.isDigit(StringToolkit.cutAfterFirst(line, " ").trim().charAt(0))) {
                    line = line.replace(";", "");
                    String name = StringToolkit.cutAfterFirst(line, " ");
                    name = StringToolkit.cutToFirst(name, " ");
                    String type = StringToolkit.cutToFirst(line, " ").trim();
                    DocumentField field = new DocumentField(name, type);
                    if (lastLine.startsWith("//"))
                        field.comment = lastLine.substring(2).trim();
                    fields.add(field);
                }
                lastLine = line;
            }
            
            LineBuilder code = new LineBuilder();
            String className = tfName.getText();
            className = StringToolkit.shortenToLegalName(className, false);
            
            code.append("public class " + className + " extends CustomDocument {");
            code.append("");
            
            for (DocumentField field : fields) {
                StringBuilder key = new StringBuilder();
                key.append("\tprivate static final String ");
                key.append(field.getKey());
                key.append(" = \"");
                key.append(field.name);
                key.append("\";");
                code.append(key.toString());
            }
            
            String paramDocumentation;
            
            code.append("");
            code.append("\t/**");
            code.append("\t * Generated constructor.");
            for (DocumentField field : fields) {
                paramDocumentation = "\t * @param ";
                paramDocumentation += field.name;
                paramDocumentation += " ";
                paramDocumentation += field.getComment();
                code.append(paramDocumentation);
            }
            code.append("\t */");
            String constructor = "\tpublic " + className + "(";
            constructor += ListToolkit.convertToString(fields.stream().map(f -> {return getType(f.type) + " " + f.name;}).collect(Collectors.toList()), ", ");
            constructor += ") {";
            code.append(constructor);
            for (DocumentField field : fields) {
                code.append("\t\tset" + StringToolkit.capitalizeFirst(field.name) + "(" + field.name + ");");
            }
            code.append("\t}");
            
            code.append("");
            code.append("\t/**");
            code.append("\t * Nested constructor.");
            code.append("\t * @param nested The nested document.");
            code.append("\t */");
            code.append("\tpublic " + className + "(Document nested) {");
            code.append("\t\tsuper(nested);");
            code.append("\t}");
            
            String getterReturn;
            String setterHeader;
            for (DocumentField field : fields) {
                code.append("");
                code.append("\t/**");
                code.append("\t * Gets " + StringToolkit.decapitalizeFirst(field.getComment()));
                code.append("\t * @return See above.");
                code.append("\t */");
                code.append("\tpublic " + getType(field.type) + " get" + StringToolkit.capitalizeFirst(field.name) + "() {");
                getterReturn = "\t\treturn ";
                getterReturn += getGetterPrefix(field.type);
                getterReturn += field.getKey();
                getterReturn += ");";
                code.append(getterReturn);
                code.append("\t}");
                
                code.append("");
                code.append("\t/**");
                code.append("\t * Sets " + StringToolkit.decapitalizeFirst(field.getComment()));
                code.append("\t * @param " + field.name + " See above.");
                code.append("\t */");
                setterHeader = "\tpublic void set";
                setterHeader += StringToolkit.capitalizeFirst(field.name);
                setterHeader += "(";
                setterHeader += getType(field.type);
                setterHeader += " ";
                setterHeader += field.name;
                setterHeader += ") {";
                code.append(setterHeader);
                code.append("\t\tput(" + field.getKey() + ", " + (getType(field.type).startsWith("List") ? "new ArrayList<>(" + field.name + ")" : field.name) + ");");
                code.append("\t}");
            }
            
            code.append("}");
            
            taCode.setText(code.toString());
        
        } catch (Exception e) {
            taCode.setText("Error: " + e.getMessage());
        }
        
    }
    
    
    
    private String getGetterPrefix(String type) {
        switch (type.toLowerCase()) {
            case "int":
            case "integer":
            return "tryGetInt(0, ";
            case "long":
            return "tryGetLong(0, ";
            case "double":
            return "tryGetDouble(0, ";
            case "boolean":
            return "tryGetBoolean(false, ";
            case "document":
            case "mutabledocument":
            return "tryGetDocument(null, ";
            case "string":
            return "tryGetString(null, ";
            case "documents":
            return "getDocumentList(";
            case "strings":
            return "getStringList(";
            case "list<string>":
            return "getStringList(";
            case "list<document>":
            return "getDocumentList(";
            case "list<mutabledocument>":
            return "getDocumentList(";
            default:
            return "tryGetString(null, ";
        }
    }
    
    
    
    private String getType(String type) {
        switch (type.toLowerCase()) {
            case "int":
            case "integer":
            return "int";
            case "long":
            return "long";
            case "double":
            return "double";
            case "boolean":
            return "boolean";
            case "document":
            case "mutabledocument":
            return "MutableDocument";
            case "string":
            return "String";
            case "documents":
            return "List<MutableDocument>";
            case "strings":
            return "List<String>";
            case "list<string>":
            return "List<String>";
            case "list<document>":
            return "List<MutableDocument>";
            case "list<mutabledocument>":
            return "List<MutableDocument>";
            default:
            return "String";
        }
    }
    
    
    
    /**
     * Starts the application.
     * 
     * @param args Ignored.
     */
    public static void main(String[] args) {
        JFrame wnd = new DocumentCreator();
        wnd.setDefaultCloseOperation(EXIT_ON_CLOSE);
        wnd.setLocation(100, 100);
        wnd.setVisible(true);
    }

}
