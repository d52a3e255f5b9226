/*
 * Hosts the character editor: a character panel on the east side, a tabbed area with option, stat,
 * equipment, option-browser and rule tabs, and a Character/Export menu bar installed on the given
 * frame. The current blueprint lives in one field, and null there means no character is open. New,
 * load, discard, rename and picture actions replace or change it and then go through
 * updateWithContext. That method rebuilds the player character through the character management,
 * refreshes the character panel and passes blueprint, slot and available options to each
 * registered UI element.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.export.DocumentExportToolkit;
import de.valnelio.soulstone.chargen.export.PDFExport;
import de.valnelio.soulstone.chargen.export.PictureExportToolkit;
import de.valnelio.soulstone.chargen.export.support.PDFExportConfiguration;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;
import de.valnelio.soulstone.chargen.management.TimeMeasuringCharacterManagementWrapper;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.support.ParseInfo;
import de.valnelio.soulstone.rules.data.Rule;
import de.valnelio.soulstone.rules.ui.RuleViewerPanel;
import de.valnelio.soulstone.rules.ui.support.RuleListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainPanel extends JPanel implements RuleListener {
	private static final long			serialVersionUID			= 5191806753456852886L;
	public static final String			STD_DE_DATE_FORMAT_STRING	= "yyyy-MM-dd";
	private CharacterBlueprint			characterBlueprint;
	/**
	 * Only the elements in this list are refreshed by updateWithContext; the constructor fills it
	 * with the option, stat and equipment tabs.
	 */
	private List<UIElement>				uiElements;
	private CharacterPanel				characterPanel;
	private CharacterManagement			characterManagement;
	private Storage						database;
	/**
	 * Null until a load or save succeeds; getSaveDirectory derives the starting folder of both the
	 * load and the save dialog from it.
	 */
	private File						lastSavedFile;
	/**
	 * Starting selection for both the PNG and the PDF export choosers, moved by whichever of them
	 * ran last.
	 */
	private File						lastExportedImage;
	private File						lastExportedJson;
	private File						lastCharacterImage;
	private JTabbedPane					mainPane;
	private RuleViewerPanel				rulePanel;
	/**
	 * Created on the first PDF export and kept afterwards, so the checkbox settings chosen there
	 * carry over to the next export.
	 */
	private PDFExportConfiguration		pdfConfig;

	public MainPanel(Storage database, JFrame menuBarFrame) {
		this.database = database;
		characterManagement = new DatabaseCharacterManagement(database);
		// The database-backed management is wrapped here, and the wrapper is what every later call
		// and the option browser receive.
		characterManagement = new TimeMeasuringCharacterManagementWrapper(characterManagement);
		lastExportedImage = FileToolkit.getCallDirectory();
		lastExportedJson = FileToolkit.getCallDirectory();
		lastCharacterImage = FileToolkit.getCallDirectory();
		setLayout(new BorderLayout());
		characterPanel = new CharacterPanel(this);
		add(characterPanel, BorderLayout.EAST);
		mainPane = new JTabbedPane();
		add(mainPane);
		OptionPanel optionPanel = new OptionPanel(this);
		// The option panel has to exist first because the stat panel is given its foreign content.
		StatPanel statPanel = new StatPanel(this, optionPanel.getForeignContent());
		EquipmentPanel equipmentPanel = new EquipmentPanel(this);
		OptionBrowserPanel optionBrowserPanel = new OptionBrowserPanel(database, characterManagement);
		rulePanel = new RuleViewerPanel(database);
		mainPane.addTab("Options", optionPanel);
		mainPane.addTab("Stats", statPanel);
		mainPane.addTab("Equipment", equipmentPanel);
		mainPane.addTab("Option browser", optionBrowserPanel);
		// Tab order fixes the indices; showRule selects index 4, which is this Rules tab.
		mainPane.addTab("Rules", rulePanel);
		// The option browser and rule viewer are not put in this list, so character updates never
		// reach them.
		uiElements = new ArrayList<>(3);
		uiElements.add(optionPanel);
		uiElements.add(statPanel);
		uiElements.add(equipmentPanel);
		// The menu bar is set on the frame passed in, not on this panel, replacing any bar that
		// frame already had.
		JMenuBar menubar = new JMenuBar();
		menuBarFrame.setJMenuBar(menubar);
		JMenu menu = new JMenu("Character");
		menubar.add(menu);
		JMenuItem item = new JMenuItem("new");
		item.addActionListener(ae -> newCharacter());
		menu.add(item);
		item = new JMenuItem("load");
		item.addActionListener(ae -> loadCharacter());
		menu.add(item);
		item = new JMenuItem("save");
		item.addActionListener(ae -> saveCharacter());
		menu.add(item);
		item = new JMenuItem("discard");
		item.addActionListener(ae -> discardCharacter());
		menu.add(item);
		menu = new JMenu("Export");
		menubar.add(menu);
		item = new JMenuItem("pdf");
		item.addActionListener(ae -> exportCharacterAsPDF());
		menu.add(item);
		item = new JMenuItem("png lines");
		// The boolean picks the PNG layout: false for the "png lines" item, true for "png spaces".
		item.addActionListener(ae -> exportCharacterAsPNG(false));
		menu.add(item);
		item = new JMenuItem("png spaces");
		item.addActionListener(ae -> exportCharacterAsPNG(true));
		menu.add(item);
		item = new JMenuItem("json (readable)");
		item.addActionListener(ae -> exportCharacterAsJson(true));
		menu.add(item);
		// Starting with no character also runs a first refresh, so every panel begins in the empty
		// state.
		discardCharacter();
	}

	public void loadCharacter() {
		try {
			File directory = getSaveDirectory();
			JFileChooser jfc = new JFileChooser();
			jfc.setSelectedFile(FileToolkit.getChildFile(directory, "char.json"));
			FileNameExtensionFilter filter = new FileNameExtensionFilter("JSON files", "json");
			jfc.setFileFilter(filter);
			int r = jfc.showOpenDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				// The file text is parsed into a Document and wrapped in a SimpleDocument before
				// the blueprint is built from it.
				String read = FileToolkit.readFile(jfc.getSelectedFile());
				Document document = JSONConverter.getDocument(read);
				CharacterBlueprint blueprint = new CharacterBlueprint(new SimpleDocument(document));
				// Replaces the current blueprint entirely and refreshes with no slot context.
				update(blueprint, null);
				// Set only after the blueprint was built, so a failed load leaves the remembered
				// location as it was.
				lastSavedFile = jfc.getSelectedFile();
			}
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(this, "Load failed: " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Suggests a file name in the save directory built from the character's name and level, lets
	 * the user confirm or change it, forces a .json extension and writes a cacheless copy of the
	 * blueprint as JSON; nothing happens without a character.
	 */
	public void saveCharacter() {
		// save to new file
		if (characterBlueprint != null) {
			File directory = getSaveDirectory();
			String name = directory.getAbsolutePath();
			// A trailing dot is stripped and a trailing separator ensured; e.g. "/home/u/."
			// becomes "/home/u/", and a character "Bob" at level 3 then gives the suggestion
			// "/home/u/Bob - 03.json".
			if (name.endsWith(".")) {
				name = name.substring(0, name.length() - 1);
			}
			if (!name.endsWith("\\") && !name.endsWith("/")) {
				name += "/";
			}
			name += characterBlueprint.getName();
			name += " - 0" + characterBlueprint.getLevel();
			name += ".json";
			JFileChooser jfc = new JFileChooser();
			jfc.setSelectedFile(new File(name));
			FileNameExtensionFilter filter = new FileNameExtensionFilter("JSON files", "json");
			jfc.setFileFilter(filter);
			int r = jfc.showSaveDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				File saveTo = jfc.getSelectedFile();
				if (saveTo != null) {
					// The extension check ignores case, so "Bob.JSON" is kept as typed while "Bob"
					// becomes "Bob.json".
					if (!saveTo.getAbsolutePath().toLowerCase().endsWith(".json")) {
						saveTo = new File(saveTo.getAbsolutePath() + ".json");
					}
					// The copy returned by getCachelessCopy is serialized, not the live blueprint.
					String toSave = JSONConverter.getJSON(characterBlueprint.getCachelessCopy());
					try {
						FileToolkit.writeStringToFile(saveTo, toSave, false, "UTF-8");
						// Updated only after the write succeeded, so a failed save does not move
						// the next dialog's starting folder.
						lastSavedFile = saveTo;
					} catch (IOException e) {
						JOptionPane.showMessageDialog(this, "Save failed: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	/**
	 * Walks upward from the last saved file until it reaches a directory, so ".../chars/Bob.json"
	 * yields ".../chars"; without a saved file the call directory is used.
	 */
	private File getSaveDirectory() {
		if (lastSavedFile == null) {
			return FileToolkit.getCallDirectory();
		} else {
			File directory = lastSavedFile;
			while (directory.isDirectory() == false) {
				directory = directory.getParentFile();
			}
			return directory;
		}
	}

	public void discardCharacter() {
		characterBlueprint = null;
		update();
	}

	public Storage getDatabase() {
		return database;
	}

	public CharacterBlueprint getCharacterBlueprint() {
		// Callers get a new blueprint constructed from the current one rather than the field
		// itself, or null when no character is open.
		return (characterBlueprint == null ? null : new CharacterBlueprint(characterBlueprint));
	}

	public void newCharacter() {
		// The management creates the fresh blueprint; the previous one is dropped without any save
		// prompt.
		characterBlueprint = characterManagement.createBlueprint();
		update();
	}

	public void changeName() {
		if (characterBlueprint != null) {
			String result = JOptionPane.showInputDialog(this, "Choose a name (at least 2 digits)", "New name", JOptionPane.PLAIN_MESSAGE);
			// Input is trimmed before the legality check, and a cancelled dialog yields null,
			// which ends the loop and leaves the name unchanged.
			result = result == null ? result : result.trim();
			// Keeps asking until the management accepts the name or the user cancels.
			while (result != null && characterManagement.isLegalName(result) == false) {
				result = JOptionPane.showInputDialog(this, "Choose another name (at least 2 digits)", "Error: '" + result
						+ "' is invalid", JOptionPane.WARNING_MESSAGE);
				result = result == null ? result : result.trim();
			}
			if (result != null) {
				characterManagement.changeName(characterBlueprint, result);
				update();
			}
		}
	}

	public void randomizeName() {
		if (characterBlueprint != null) {
			List<String> randomNames = characterManagement.getRandomNames();
			String current = characterBlueprint.getName();
			// A name already set is put first and the last random name removed, so the list keeps
			// its length and the current name becomes the preselected choice.
			if (StringToolkit.hasContent(current)) {
				randomNames.add(0, current);
				ListToolkit.removeLast(randomNames);
			}
			if (randomNames.size() > 0) {
				JPanel paChoices = new JPanel(new GridLayout(0, 2));
				boolean first = true;
				ButtonGroup nameGroup = new ButtonGroup();
				for (String name : randomNames) {
					// Only the first button starts selected, and grouped radio buttons cannot be
					// cleared by clicking, so a selection exists when it is read below.
					JRadioButton radio = new JRadioButton(name, first);
					radio.setActionCommand(name);
					first = false;
					paChoices.add(radio);
					nameGroup.add(radio);
				}
				JOptionPane.showMessageDialog(this, paChoices, "Please select a name", JOptionPane.ERROR_MESSAGE, new ImageIcon());
				// The selected name is applied however the dialog was closed, because a message
				// dialog reports no cancel.
				String newName = nameGroup.getSelection().getActionCommand();
				characterManagement.changeName(characterBlueprint, newName);
				update();
			} else {
				JOptionPane.showMessageDialog(this, "No random names available", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * With no picture the file chooser opens directly; otherwise the current picture is shown in a
	 * modal dialog offering browse, remove and close.
	 */
	public void setPicture() {
		BufferedImage current = characterBlueprint.getPicture();
		if (current == null) {
			choosePicture();
		} else {
			BufferedImage show = current;
			double factorX = 1, factorY = 1;
			int w = current.getWidth();
			int h = current.getHeight();
			// Each axis gets its own shrink factor and the smaller one is applied to both, keeping
			// the aspect ratio; e.g. 1000x400 gives factors 0.5 and 1, so it is shown at 500x200.
			if (w > 500) {
				factorX = 500D / w;
			}
			if (h > 500) {
				factorY = 500D / h;
			}
			if (factorX < 1 || factorY < 1) {
				double factor = Math.min(factorX, factorY);
				show = ImageToolkit.resize(current, (int) (w * factor), (int) (h * factor));
			}
			JDialog dialog = new JDialog();
			dialog.setTitle("Current image for " + characterBlueprint.getName());
			dialog.setSize(600, 650);
			// Being modal, the dialog blocks at setVisible(true) below until a button or the
			// window close disposes it.
			dialog.setModal(true);
			dialog.setLocationRelativeTo(this);
			dialog.setResizable(false);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			JPanel paRoot = new JPanel(new BorderLayout());
			paRoot.setBackground(ColorDB.BACKGROUND_DEACTIVATED);
			dialog.setContentPane(paRoot);
			paRoot.add(new JLabel(new ImageIcon(show)), BorderLayout.CENTER);
			JButton buChooseNew = SwingToolkit.buildButton("browse", "", ae -> {
				dialog.setVisible(false);
				dialog.dispose();
				// The dialog is disposed first, so the file chooser opens on its own.
				choosePicture();
			});
			JButton buDelete = SwingToolkit.buildButton("remove", "", ae -> {
				dialog.setVisible(false);
				dialog.dispose();
				// After removal the next call to setPicture goes straight to the chooser.
				characterBlueprint.setPicture(null);
				update();
			});
			JButton buClose = SwingToolkit.buildButton("close", "", ae -> {
				dialog.setVisible(false);
				dialog.dispose();
			});
			JPanel paButtons = new JPanel(new GridLayout(1, 0, 5, 10));
			paButtons.setBorder(BorderFactory.createEmptyBorder(2, 100, 20, 100));
			paButtons.setOpaque(false);
			paButtons.add(buChooseNew);
			paButtons.add(buDelete);
			paButtons.add(buClose);
			paRoot.add(paButtons, BorderLayout.SOUTH);
			dialog.setVisible(true);
		}
	}

	private void choosePicture() {
		JFileChooser jfc = new JFileChooser();
		jfc.setSelectedFile(lastCharacterImage);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("png images", "png");
		jfc.setFileFilter(filter);
		int r = jfc.showOpenDialog(this);
		// A cancelled chooser changes nothing; on approval the remembered location moves to the
		// chosen file before the image is loaded.
		if (r == JFileChooser.APPROVE_OPTION && jfc.getSelectedFile() != null) {
			lastCharacterImage = jfc.getSelectedFile();
			BufferedImage img = ImageToolkit.getImage(lastCharacterImage.getAbsolutePath());
			characterBlueprint.setPicture(img);
			update();
		}
	}

	public CharacterManagement getCharacterManagement() {
		return characterManagement;
	}

	/**
	 * The only menu item wired to this method passes true for readable.
	 */
	private void exportCharacterAsJson(boolean readable) {
		if (characterBlueprint != null) {
			JFileChooser jfc = new JFileChooser();
			jfc.setSelectedFile(lastExportedJson);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("JSON files", "json");
			jfc.setFileFilter(filter);
			int r = jfc.showSaveDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				lastExportedJson = jfc.getSelectedFile();
				try {
					// Any exception from the export is shown in a dialog with its message; the
					// remembered file has already moved to the chosen one.
					DocumentExportToolkit.export(characterBlueprint, characterManagement, lastExportedJson, database, readable);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "JSONExport failed:\n" + e.getMessage(), "JSON export failed", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private void exportCharacterAsPNG(boolean spaced) {
		if (characterBlueprint != null) {
			// The character is built before the chooser opens, so the build happens even when the
			// user cancels.
			PlayerCharacter character = characterManagement.buildCharacter(characterBlueprint);
			JFileChooser jfc = new JFileChooser();
			jfc.setSelectedFile(lastExportedImage);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("png images", "png");
			jfc.setFileFilter(filter);
			int r = jfc.showSaveDialog(this);
			if (r == JFileChooser.APPROVE_OPTION) {
				lastExportedImage = jfc.getSelectedFile();
				PictureExportToolkit.export(character, lastExportedImage.getAbsolutePath(), getCharacterManagement(), getDatabase(), spaced);
			}
		}
	}

	private void exportCharacterAsPDF() {
		if (characterBlueprint != null) {
			// PDF config
			JPanel paOptions = new JPanel(new GridLayout(0, 1));
			if (pdfConfig == null) {
				pdfConfig = new PDFExportConfiguration();
			}
			// Each checkbox starts from the stored configuration, and values are copied back only
			// on OK, so cancelling keeps the previous settings.
			JCheckBox cbPrinterFriendly = new JCheckBox("Printer friendly",
					pdfConfig.isPrinterFriendly);
			JCheckBox cbUsePowerColors = new JCheckBox("Use colors", pdfConfig.useColors);
			JCheckBox cbStory = new JCheckBox("Print story", pdfConfig.printStory);
			JCheckBox cbMechanics = new JCheckBox("Print mechanics", pdfConfig.printMechanics);
			JCheckBox cbSources = new JCheckBox("Print sources", pdfConfig.printSources);
			JCheckBox cbImage = new JCheckBox("Print image", pdfConfig.printImage);
			JCheckBox cbShortDefenses = new JCheckBox("Short defenses",
					pdfConfig.shortDefenseDisplay);
			JCheckBox cbShowDebugFrames = new JCheckBox("Show debug frames",
					pdfConfig.showDebugFrames);
			paOptions.add(cbPrinterFriendly);
			paOptions.add(cbUsePowerColors);
			paOptions.add(cbMechanics);
			paOptions.add(cbStory);
			paOptions.add(cbSources);
			paOptions.add(cbImage);
			paOptions.add(cbShortDefenses);
			paOptions.add(cbShowDebugFrames);
			int showStatus = JOptionPane.showConfirmDialog(this, paOptions, "PDF Export Options",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (showStatus == JOptionPane.OK_OPTION) {
				pdfConfig.isPrinterFriendly = cbPrinterFriendly.isSelected();
				pdfConfig.useColors = cbUsePowerColors.isSelected();
				pdfConfig.printStory = cbStory.isSelected();
				pdfConfig.printMechanics = cbMechanics.isSelected();
				pdfConfig.printSources = cbSources.isSelected();
				pdfConfig.printImage = cbImage.isSelected();
				pdfConfig.shortDefenseDisplay = cbShortDefenses.isSelected();
				pdfConfig.showDebugFrames = cbShowDebugFrames.isSelected();
				PlayerCharacter character = characterManagement.buildCharacter(characterBlueprint);
				JFileChooser jfc = new JFileChooser();
				jfc.setSelectedFile(lastExportedImage);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("pdf documents", "pdf");
				jfc.setFileFilter(filter);
				int r = jfc.showSaveDialog(this);
				if (r == JFileChooser.APPROVE_OPTION) {
					lastExportedImage = jfc.getSelectedFile();
					String path = lastExportedImage.getAbsolutePath();
					// ".pdf" is appended when missing, checked case-insensitively; the remembered
					// file keeps the name as typed.
					if (!path.toLowerCase().endsWith(".pdf")) {
						path += ".pdf";
					}
					PDFExport.createAndExport(character, path, getCharacterManagement(),
							getDatabase(), pdfConfig, this);
				}
			}
		}
	}

	private void update() {
		updateWithContext(null);
	}

	private void updateWithContext(Object context) {
		// The character is built even when the blueprint is null, so the character panel is
		// refreshed for the empty state too.
		PlayerCharacter character = characterManagement.buildCharacter(characterBlueprint);
		characterPanel.updateCharacter(character);
		Slot contextSlot = null;
		// Only a Slot context is forwarded; any other object is treated like null.
		if (context instanceof Slot) {
			contextSlot = (Slot) context;
		}
		Map<String, List<Option>> optionMap;
		// Without a blueprint no options are requested and every element receives a null map.
		if (characterBlueprint == null) {
			optionMap = null;
		} else {
			optionMap = characterManagement.getAvailableOptions(characterBlueprint);
		}
		// Every registered element gets the same blueprint, slot and option map, in list order.
		for (UIElement uiElement : uiElements) {
			uiElement.update(characterBlueprint, contextSlot, optionMap);
		}
	}

	/**
	 * Sets the given blueprint as current and refreshes all elements, forwarding the context only
	 * when it is a Slot.
	 */
	public void update(CharacterBlueprint characterBlueprint, Object context) {
		this.characterBlueprint = characterBlueprint;
		updateWithContext(context);
	}

	public void showOption(Option option, ParseInfo parseInfo) {
		characterPanel.showOption(option, parseInfo);
	}

	/**
	 * Switches to the Rules tab and displays the first of the rule's triggers.
	 */
	@Override
	public void showRule(Rule rule) {
		mainPane.setSelectedIndex(4);
		rulePanel.display(rule.getTriggers().get(0));
	}
}
