/*
 * A Swing panel for one equipment slot of a character blueprint. It shows a combo box of the items
 * offered for that slot and, below it, one row for each enchantment picked for the chosen item.
 * update() rebuilds the whole panel from the blueprint and an option map keyed like "0 -
 * itemSlot<slot>". When the user picks an item or adds or drops an enchantment, the panel changes
 * the blueprint through CharacterManagement and then passes it back to the parent with
 * update(blueprint, slot). The main-hand slot also offers both-hands items and switches to the
 * both-hands qualifier when one of them is picked.
 */
package de.valnelio.soulstone.chargen.ui.support;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.ui.MainPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;

/**
 * This panel represents an item slot.
 */
public class ItemSlotPanel extends JPanel implements ListCellRenderer<Item> {

	private static final long serialVersionUID = -8058113620626127799L;

	/**
	 * Row height in pixels. A slot panel is (capacity + 1) rows tall, with one row for the title,
	 * so capacity 2 gives 90 pixels.
	 */
	private static final int SLOT_HEIGHT = 30;

	/**
	 * ID of the placeholder item that stands for an empty slot. update, picked and the renderer
	 * all treat an item with this ID as no pick.
	 */
	private static final String EMPTY_ITEM_STRING = " ";

	/**
	 * This represents the last {@link ItemSlotPanel} whose item pick triggered an update.
	 */
	private static ItemSlotPanel lastUpdateCaller = null;
	
	private MainPanel parent;
	private CharacterManagement management;
	
	private EnchantmentPickerPanel enchantmentPicker;
	
	private JPanel paTitle;
	
	private ItemSlot slot;
	
	private CharacterBlueprint blueprint;
	
	/**
	 * This contains the slot name, without prefixed lvl.
	 */
	private String slotQualifier;

	/**
	 * This contains the slot name, including prefixed lvl.
	 */
	private String fullSlotQualifier;
	
	private AdditionPanel paContent;
	private JButton buAdd;
	
	/**
	 * True while update() fills the combo box. The removeAllItems, addItem and setSelectedItem
	 * calls fire action events, and without this flag they would be taken as user picks and call
	 * parent.update again.
	 */
	private boolean updateInProgress = false;
	/**
	 * This represents the current item pick or <code>null</code> if the current slot is empty.
	 */
	private Choice currentPick;

	/**
	 * This contains the slot name currently in use, which is the both hands slot name when a two hand weapon is picked.
	 */
	private String currentSlotQualifier;	

	/**
	 * This contains all available enchantments.
	 */
	private List<CustomOption> availableEnchantments;

	/**
	 * Filled in parallel by update(), one entry for each enchantment row; getUsedSoulstones sums
	 * the second list.
	 */
	private List<Choice> enchantmentChoices;
	private List<CustomOption> enchantments;
	
	/**
	 * Creates a new {@link ItemSlotPanel}.
	 * 
	 * @param parent Parent UI.
	 * @param slot Item slot to render.
	 * @param enchantmentPicker Panel used to pick enchantments.
	 */
	public ItemSlotPanel(MainPanel parent, ItemSlot slot, EnchantmentPickerPanel enchantmentPicker) {
		super(new BorderLayout());
		
		this.parent = parent;
		this.enchantmentPicker = enchantmentPicker;
		currentPick = null;
		management = parent.getCharacterManagement();
		
		this.slot = slot;
		this.slotQualifier = "itemSlot" + slot;
		this.currentSlotQualifier = slotQualifier;
		// The "0 - " prefix makes this string match the keys of the option map passed to update().
		this.fullSlotQualifier = "0 - " + slotQualifier;
		
		this.availableEnchantments = new ArrayList<>();
		this.enchantmentChoices = new ArrayList<>();
		this.enchantments = new ArrayList<>();
		
		setPreferredSize(new Dimension(1, (slot.getCapacity() + 1) * SLOT_HEIGHT));

		paTitle = new JPanel(new BorderLayout(2, 2));
		paTitle.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		cbItem = new JComboBox<Item>();
		cbItem.setRenderer(this);
		// Both listeners check updateInProgress, so only user selections change the blueprint or
		// show an option.
		cbItem.addActionListener(ae -> picked());
		cbItem.addActionListener(ae -> showItem());
		paTitle.add(cbItem, BorderLayout.CENTER);
		// The "+" button stays disabled unless update() finds a picked item in the blueprint.
		buAdd = SwingToolkit.buildButton("+", "", ae -> addEnchantment());
		paTitle.add(buAdd, BorderLayout.EAST);
		
		paTitle.setPreferredSize(new Dimension(1, SLOT_HEIGHT));
		add(paTitle, BorderLayout.NORTH);
		
		paContent = new AdditionPanel();
		add(paContent, BorderLayout.CENTER);
		
		setBackground(ColorDB.BACKGROUND_DEACTIVATED);
	}

	/**
	 * Shows the current item in {@link #cbItem}.
	 */
	private void showItem() {
		if (!updateInProgress) {
			parent.showOption((Option) cbItem.getSelectedItem(), null);
		}
	}
	
	/**
	 * Updates the panel with the specified blueprint.
	 * 
	 * @param blueprint Blueprint to display.
	 * @param optionMap All options, mapped to their origins.
	 */
	public void update(CharacterBlueprint blueprint, Map<String, List<Option>> optionMap) {
		updateInProgress = true;
		
		this.enchantmentChoices.clear();
		this.enchantments.clear();
		paContent.reset();
		
		this.blueprint = blueprint;
		List<Item> availableItems = new ArrayList<>();
		// Every option under the slot key is cast to Item, so the map must hold only items for
		// that key.
		if (optionMap.containsKey(fullSlotQualifier)) {
			for (Option option : optionMap.get(fullSlotQualifier)) {
				availableItems.add((Item) option);
			}
		}
		
		// check for two hand weapons
		if (slot == ItemSlot.MAIN_HAND) {
			// Both-hands items are appended after the one-hand items, so a main-hand slot offers
			// both kinds.
			for (Option option : optionMap.get("0 - itemSlot" + ItemSlot.BOTH_HANDS)) {
				availableItems.add((Item) option);
			}
		}

		String pickedID = null;
		String usedFullSlotQualifier = fullSlotQualifier;
		currentSlotQualifier = slotQualifier;
		ItemSlot usedSlot = slot;
		currentPick = null;
		// Only the first choice with this slot qualifier is used. If its option resolves to null,
		// the loop still stops and the slot shows as empty.
		for (Choice choice : blueprint.getPicked(management)) {
			if (slotQualifier.equals(choice.getSlot())) {
				Option picked = choice.getOption(management);
				if (picked != null) {
					pickedID = picked.getID();
					currentPick = choice;
				}
				break;
			}
		}
		
		// additional check for two hand weapons
		if (pickedID == null && slot == ItemSlot.MAIN_HAND) {
			for (Choice choice : blueprint.getPicked(management)) {
				String bothHandQualifier = "itemSlot" + ItemSlot.BOTH_HANDS
				;
				if (bothHandQualifier.equals(choice.getSlot())) {
					Option picked = choice.getOption(management);
					if (picked != null) {
						usedFullSlotQualifier = "0 - " + bothHandQualifier;
						currentSlotQualifier = bothHandQualifier;
						usedSlot = ItemSlot.BOTH_HANDS;
						pickedID = picked.getID();
						currentPick = choice;
					}
					break;
				}
			}
		}

		cbItem.removeAllItems();
		// Adding the placeholder first makes it the default selection, because an empty combo box
		// model selects its first added element.
		Item empty = new Item(EMPTY_ITEM_STRING);
		cbItem.addItem(empty);

		buAdd.setEnabled(false);
		for (Item item : availableItems) {
			cbItem.addItem(item);
			// Items are matched to the pick by ID rather than by identity, since the blueprint's
			// option and the map's item may be different objects.
			if (pickedID != null && pickedID.equals(item.getID())) {
				cbItem.setSelectedItem(item);
				buAdd.setEnabled(true);
			}
		}

		availableEnchantments = new ArrayList<>();
		// Enchantments are looked up under the used qualifier plus "enchantment", so a two-hand
		// pick lists both-hands enchantments.
		for (Option option : optionMap.get(usedFullSlotQualifier + "enchantment")) {
			availableEnchantments.add((CustomOption) Option.convert(option));
		}

		// The tinted background and the enchantment rows appear only when a real item, not the
		// placeholder, is selected.
		if (cbItem.getSelectedItem() != null && !EMPTY_ITEM_STRING.equals(((Item) cbItem.getSelectedItem()).getID())) {
			setBackground(ColorDB.BACKGROUND_DEACTIVATED_SECOND);

			for (Choice choice : blueprint.getItemSlotEnchantmentChoices(management, usedSlot)) {
				final Choice enchantmentChoice = choice;

				JPanel paEnchantment = new JPanel(new BorderLayout());
				paEnchantment.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				final CustomOption enchantment = (CustomOption) Option.convert(enchantmentChoice.getOption(management));
				JPanel paNorth = new JPanel(new BorderLayout());
				paNorth.add(new JLabel(enchantment.getName()), BorderLayout.CENTER);
				JButton bu = SwingToolkit.buildButton("x", "", ae -> dropEnchantment(enchantmentChoice));
				paNorth.add(bu, BorderLayout.EAST);
				paEnchantment.add(paNorth, BorderLayout.NORTH);

				// Row height grows with cost: an enchantment needing 2 soulstones gets 60 pixels.
				paEnchantment.setPreferredSize(new Dimension(1, enchantment.getRequiredSoulstones() * SLOT_HEIGHT));
				paEnchantment.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						parent.showOption(enchantment, null);
					}
				});
				paContent.append(paEnchantment);
				enchantmentChoices.add(choice);
				enchantments.add(enchantment);
			}
			// The spacer is appended after the last row.
			paContent.append(SwingToolkit.buildSpace(0));
		} else {
			setBackground(ColorDB.BACKGROUND_DEACTIVATED);
		}
		
		updateInProgress = false;
	}
	
	private JComboBox<Item> cbItem;
	@Override
	public Component getListCellRendererComponent(JList<? extends Item> list, Item value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The first BOTH_HANDS or MAIN_HAND entry among the legal slots decides the suffix. Items
		// with neither show only their name.
		if (value != null && !EMPTY_ITEM_STRING.equals(value.getID())) {
			String text = value.getName();
			for (ItemSlot slot : value.getLegalSlots()) {
				if (slot == ItemSlot.BOTH_HANDS) {
					text += " (two hands)";
					break;
				} else if (slot == ItemSlot.MAIN_HAND) {
					text += " (one hand)";
					break;
				}
			}
			return new JLabel(text);
		}
		return new JLabel(EMPTY_ITEM_STRING);
	}

	/**
	 * Restores focus once, to the panel whose pick caused the last rebuild, and then clears the
	 * marker.
	 */
	public void requestFocusIfLastCaller() {
		if (lastUpdateCaller == this) {
			cbItem.requestFocusInWindow();
			lastUpdateCaller = null;
		}
	}

	private void addEnchantment() {
		enchantmentPicker.pick(this, availableEnchantments);
	}

	/**
	 * Will be called from the {@link EnchantmentPickerPanel}, to pick an enchantment.
	 * 
	 * @param enchantment Enchantment that shall be added.
	 */
	public void pickEnchantment(CustomOption enchantment) {
		// The choice is stored under the current qualifier, which may be the both-hands one, plus
		// "enchantment", matching the key update() reads.
		management.pickOption(blueprint, new Choice(0, currentSlotQualifier + "enchantment", enchantment, null));
		parent.update(blueprint, slot);
	}

	/**
	 * Removes the specified enchantment.
	 * 
	 * @param toDrop Enchantment to drop.
	 */
	private void dropEnchantment(Choice toDrop) {
		blueprint.remove(management, toDrop);
		parent.update(blueprint, slot);
	}

	/**
	 * Handles a update of the current item pick.
	 */
	private void picked() {
		// Ignored during update(). Otherwise it records this panel for requestFocusIfLastCaller.
		if (!updateInProgress) {
			lastUpdateCaller = this;
			Item item = (Item) cbItem.getSelectedItem();
			if (item != null && !EMPTY_ITEM_STRING.equals(item.getID())) {
			
				ItemSlot usedItemSlot = slot;
				if (slot == ItemSlot.MAIN_HAND) {
					// An item counts as two-handed only if it is not legal in the main hand but is
					// legal in both hands. The panel is resized to that slot's capacity.
					if (!item.getLegalSlots().contains(ItemSlot.MAIN_HAND)
						&& item.getLegalSlots().contains(ItemSlot.BOTH_HANDS)) {
						usedItemSlot = ItemSlot.BOTH_HANDS;
						setPreferredSize(new Dimension(1, (ItemSlot.BOTH_HANDS.getCapacity() + 1) * SLOT_HEIGHT));
					} else {
						setPreferredSize(new Dimension(1, (ItemSlot.MAIN_HAND.getCapacity() + 1) * SLOT_HEIGHT));
					}
				}
				
				currentPick = new Choice(0, "itemSlot" + usedItemSlot, item, null);
				management.pickOption(blueprint, currentPick);
				parent.update(blueprint, slot);
			} else if (currentPick != null) {
				management.dropOption(blueprint, currentPick);
				currentPick = null;
				parent.update(blueprint, slot);
			}
		}
	}

	/**
	 * Sums the costs of the enchantments shown by the last update(): costs of 1 and 2 give 3.
	 */
	public int getUsedSoulstones() {
		int soulstones = 0;
		for (CustomOption enchantment : enchantments) {
			soulstones += enchantment.getRequiredSoulstones();
		}
		return soulstones;
	}

	/**
	 * The selected entry is added even when it is the placeholder, since that is a non-null Item.
	 */
	public List<Option> getOptions() {
		List<Option> options = new ArrayList<>();
		Option selected = (Option) cbItem.getSelectedItem();
		if (selected != null) {
			options.add(selected);
		}
		options.addAll(this.enchantments);
		return options;
	}

	/**
	 * BOTH_HANDS and any other unlisted slot fall through to "Main weapon".
	 */
	public String getSlotAsString() {
		switch (slot) {
		case HEAD:
			return "Head";
		case OFF_HAND:
			return "Off hand weapon";
		case RING_MAIN_HAND:
			return "Main hand ring";
		case RING_OFF_HAND:
			return "Off hand ring";
		case BODY:
			return "Body";
		case FEET:
			return "Feet";
		case MAIN_HAND:
		default:
			return "Main weapon";
		}
	}

	public void setMarked(boolean marked) {
		if (marked) {
			paTitle.setBorder(BorderFactory.createLineBorder(new Color(255, 0, 0), 2));
		} else {
			// Bevel type 0 is BevelBorder.RAISED, so this restores the border set in the
			// constructor.
			paTitle.setBorder(BorderFactory.createBevelBorder(0));
		}
	}
	
}
