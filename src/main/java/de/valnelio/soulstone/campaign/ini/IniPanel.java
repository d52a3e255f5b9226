/*
 * Hosts the initiative tracker: a button bar, columns of entry cards, the order panel on the right
 * and a separate undecorated window that mirrors the order. The model is loaded from the save file
 * at construction, and a background thread writes the current model back every second while the
 * application runs. Each "New" button asks IniSetup for a new model, optionally carrying over the
 * PC, NPC and monster lists, and buildByModel then discards and rebuilds every component. A
 * TimeVault measures time per PC or GM, and the toggle button shows its state.
 */
package de.valnelio.soulstone.campaign.ini;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.soulstone.campaign.ini.model.IniEntry;
import de.valnelio.soulstone.campaign.ini.model.IniModel;
import de.valnelio.soulstone.campaign.ini.setup.IniSetup;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.WindowDragger;
import de.valnelio.soulstone.campaign.ui.support.CustomPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class IniPanel extends JPanel {

    private static final long serialVersionUID = -3111887855411083569L;

    /**
     * Path of the save file; null turns saving off.
     */
    private String saveFile;
    private IniModel currentModel;
    private JButton iniWindowButton;
    private JFrame iniWindow;
    private AdditionPanel iniWindowPanel;
    private TimeVault timeVault;
    private JButton timeToggle;

    public IniPanel(String saveFile) {
	super(new BorderLayout());
	setBackground(UI.COLOR_BACKGROUND);

	this.saveFile = saveFile;
	timeVault = new TimeVault(this);
	// The window panel must exist before buildByModel, which hands it to the order panel as its
	// appended panel.
	buildIniWindow();
	IniModel starting;
	try {
	    // requireNonNull turns a null read result into an exception, so it ends in the same
	    // fallback to an empty model.
	    starting = (IniModel) Objects.requireNonNull(FileToolkit.readObjectFromFile(FileToolkit.getFileByPath(saveFile)));
	} catch (Exception e) {
	    // A save file with content that cannot be read is left untouched, so saving is turned off.
	    if (saveFile != null && new File(saveFile).length() > 0) {
		e.printStackTrace();
		this.saveFile = null;
	    }
	    // A missing or empty file keeps saveFile set, so later saves write to that path.
	    starting = new IniModel();
	}
	buildByModel(starting);

	Thread t = new Thread(() -> saveLoop());
	t.start();
    }

    /**
     * Edits made through the entry panels change the model in place and reach disk on the next
     * pass.
     */
    private void saveLoop() {
	while (Application.getRunningApplication().isRunning()) {
	    TimeToolkit.sleep(1000L);
	    save();
	}
    }

    private void buildIniWindow() {
	iniWindow = new JFrame();
	iniWindow.setLocation(100, 100);
	iniWindow.setUndecorated(true);
	iniWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	iniWindow.setSize(new Dimension(200, 400));
	iniWindow.setLayout(new GridLayout(1, 1));

	iniWindowPanel = IniOrderPanel.createPanel();
	iniWindow.add(iniWindowPanel);

	iniWindow.addMouseListener(new WindowDragger(iniWindow));
    }

    /**
     * Synchronized so the save loop and buildByModel never write the file at the same time.
     */
    private synchronized void save() {
	if (saveFile != null) {
	    try {
		FileToolkit.writeObjectToFile(currentModel, FileToolkit.getFileByPath(saveFile));
	    } catch (IOException e) {
		// ignored, the save loop tries again shortly
	    }
	}
    }

    private void buildByModel(IniModel model) {
	removeAll();
	int frame = 10;
	currentModel = model;
	// Saves at once so a freshly set-up model is on disk before the next loop pass.
	save();

	// Eight components in two rows give four columns: the four "New" buttons, then the timer
	// toggle, the timer display, a spacer and the window toggle.
	JPanel paButtons = new JPanel(new GridLayout(2, 0, frame, frame));
	paButtons.setBorder(BorderFactory.createEmptyBorder(frame / 2, frame / 2, 0, frame / 2));
	paButtons.setOpaque(false);
	paButtons.add(createButton("New (keep none)", ae -> rebuild(false, false, false)));
	paButtons.add(createButton("New (keep PC)", ae -> rebuild(true, false, false)));
	paButtons.add(createButton("New (keep PC & allies)", ae -> rebuild(true, true, false)));
	paButtons.add(createButton("New (keep all)", ae -> rebuild(true, true, true)));
	timeToggle = createButton("", ae -> toggleTime());
	updateTimeButton();
	paButtons.add(timeToggle);
	paButtons.add(createButton("Show timer", ae -> timeVault.displayState()));
	paButtons.add(SwingToolkit.buildSpace(0));
	iniWindowButton = createButton("", ae -> swapIniWindow());
	updateIniWindowButton();
	paButtons.add(iniWindowButton);
	add(paButtons, BorderLayout.NORTH);

	// A new order panel is made for each model; it gets the floating window's panel so both show
	// the same order.
	IniOrderPanel orderPanel = new IniOrderPanel(iniWindowPanel, timeVault);
	JPanel paWork = new JPanel(new GridLayout(1, 0));
	add(paWork, BorderLayout.CENTER);
	paWork.setOpaque(false);
	Pair<AdditionPanel, CustomPane> pair = createAdditionPanel(frame);
	boolean add = false;
	// Columns hold about ten units: a PC card counts 1 and an NPC or monster card 2; a column
	// closes at 10 during PCs and at 9 after that. Example: 3 PCs then NPCs count 3, 5, 7, 9,
	// closing the column after the third NPC.
	int columnIndicator = 0;

	for (IniEntry entry : model.pc) {
	    pair.getFirst().append(new IniEntryPanel(entry, true, orderPanel, timeVault));
	    add = true;

	    columnIndicator++;
	    if (columnIndicator >= 10) {
		columnIndicator = 0;
		pair.getFirst().append(SwingToolkit.buildSpace(1));
		paWork.add(pair.getSecond());
		pair = createAdditionPanel(frame);
		add = false;
	    }
	}

	for (IniEntry entry : model.npc) {
	    pair.getFirst().append(new IniEntryPanel(entry, false, orderPanel, timeVault));
	    add = true;

	    columnIndicator += 2;
	    if (columnIndicator >= 9) {
		columnIndicator = 0;
		pair.getFirst().append(SwingToolkit.buildSpace(1));
		paWork.add(pair.getSecond());
		pair = createAdditionPanel(frame);
		add = false;
	    }
	}

	// Starts the monsters in a new column whenever the PC and NPC column is partly filled, so the
	// sides do not share a column.
	if (columnIndicator > 0) {
	    columnIndicator = 0;
	    pair.getFirst().append(SwingToolkit.buildSpace(1));
	    paWork.add(pair.getSecond());
	    pair = createAdditionPanel(frame);
	    add = false;
	}

	for (IniEntry entry : model.monsters) {
	    pair.getFirst().append(new IniEntryPanel(entry, false, orderPanel, timeVault));
	    add = true;

	    columnIndicator += 2;
	    if (columnIndicator >= 9) {
		columnIndicator = 0;
		pair.getFirst().append(SwingToolkit.buildSpace(1));
		paWork.add(pair.getSecond());
		pair = createAdditionPanel(frame);
		add = false;
	    }
	}

	// add is true only while the current column holds cards not yet placed, so no empty trailing
	// column is added.
	if (add) {
	    pair.getFirst().append(SwingToolkit.buildSpace(1));
	    paWork.add(pair.getSecond());
	}

	// init runs after every entry panel exists; those panels already hold this order panel for
	// their death notifications.
	orderPanel.init(model);
	add(orderPanel, BorderLayout.EAST);
	updateUI();
    }

    private void toggleTime() {
	// With no one timed, the toggle starts the GM clock; otherwise it stops whoever is being
	// timed, PC or GM.
	if (timeVault.getCurrentName() == null) {
	    timeVault.start(TimeVault.GM);
	} else {
	    timeVault.stop();
	}
	updateTimeButton();
    }

    public void updateTimeButton() {
	if (timeVault.getCurrentName() == null) {
	    timeToggle.setText("Start timer as GM");
	} else {
	    timeToggle.setText("Stop timer");
	}
	timeToggle.updateUI();
    }

    private Pair<AdditionPanel, CustomPane> createAdditionPanel(int frame) {
	AdditionPanel pa = new AdditionPanel(frame);
	pa.setOpaque(true);
	pa.setBackground(UI.COLOR_BACKGROUND);
	CustomPane jsp = new CustomPane(pa, true, false);
	jsp.setBorder(BorderFactory.createLineBorder(UI.COLOR_BACKGROUND, frame / 2));
	return new Pair<>(pa, jsp);
    }

    private void swapIniWindow() {
	iniWindow.setVisible(!iniWindow.isVisible());
	updateIniWindowButton();
    }

    private void rebuild(boolean keepPC, boolean keepNPC, boolean keepMonsters) {
	IniModel model = new IniModel();
	if (keepPC) {
	    // The kept lists are assigned by reference, so before IniSetup runs, the new model holds
	    // the same list objects as the old one.
	    model.pc = currentModel.pc;
	}
	if (keepNPC) {
	    model.npc = currentModel.npc;
	}
	if (keepMonsters) {
	    model.monsters = currentModel.monsters;
	}

	// The model returned by IniSetup is the one that gets shown and saved.
	model = IniSetup.getInitiative(model, this);

	buildByModel(model);
    }

    private void updateIniWindowButton() {
	if (iniWindow.isVisible()) {
	    iniWindowButton.setText("Hide window");
	} else {
	    iniWindowButton.setText("Show window");
	}
	iniWindowButton.updateUI();
    }

    private JButton createButton(String text, ActionListener listener) {
	JButton bu = new JButton(text);
	bu.addActionListener(listener);
	bu.setBackground(UI.COLOR_BACKGROUND_BUTTON);
	bu.setForeground(UI.COLOR_FOREGROUND_BUTTON);
	bu.setOpaque(true);
	bu.setBorderPainted(false);
	return bu;
    }
}
