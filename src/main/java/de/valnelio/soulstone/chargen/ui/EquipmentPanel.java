/*
 * Lays out one ItemSlotPanel per item slot in three columns (left hand, body, right hand) next to
 * a shared enchantment picker, with a soulstone counter on top. The constructor only creates the
 * slot panels and empty columns; each update call clears the columns, updates every slot panel,
 * measures their preferred heights and refills the columns with spacers sized so the hand and ring
 * slots line up with the middle column. The listening flag is cleared for the length of a rebuild,
 * so any update call that arrives during it returns at once.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.Choice;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.ui.support.EnchantmentPickerPanel;
import de.valnelio.soulstone.chargen.ui.support.ItemSlotPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * A panel to choose equipment from.
 *
 */
public class EquipmentPanel extends JPanel implements UIElement
{
	private static final long serialVersionUID = 423246488010154877L;
	
	private static final int SPACING = 3;
	
	
	private MainPanel parent;
	
	private Map<ItemSlot, ItemSlotPanel> slotPanels;
	private EnchantmentPickerPanel enchantmentPicker;
	
	private AdditionPanel paLeft;
	private AdditionPanel paMid;
	private AdditionPanel paRight;
	
	private boolean listening;
	
	
	/**
	 * Creates an empty EquipmentPanel, associated with the given MainPanel.
	 * 
	 * @param parent
	 *            the MainPanel
	 */
	public EquipmentPanel(MainPanel parent)
	{
		super(new BorderLayout());
		setBackground(ColorDB.BACKGROUND_DEACTIVATED);
		this.parent = parent;
		
		enchantmentPicker = new EnchantmentPickerPanel(this);
		
		slotPanels = new HashMap<>();
		// BOTH_HANDS gets no panel of its own; a two-handed pick is shown instead by leaving out
		// the off-hand panel in update.
		for (ItemSlot slot : ItemSlot.values())
			if (slot != ItemSlot.BOTH_HANDS)
				slotPanels.put(slot, new ItemSlotPanel(parent, slot, enchantmentPicker));
		
		paLeft = new AdditionPanel(SPACING);
		paMid = new AdditionPanel(SPACING);
		paRight = new AdditionPanel(SPACING);
		
		JPanel paMain = new JPanel(new GridLayout(1, 3, SPACING, SPACING));
		paMain.setBorder(BorderFactory.createEmptyBorder(10, SPACING, 0, SPACING));
		paMain.setOpaque(false);
		paMain.add(paLeft);
		paMain.add(paMid);
		paMain.add(paRight);
		
		add(paMain, BorderLayout.NORTH);
		
		listening = true;
	}
	
	
	/** @return the EnchantmentPickerPanel of this panel */
	public EnchantmentPickerPanel getEnchantmentPicker()
	{
		return enchantmentPicker;
	}
	
	
	/** @return the associated MainPanel */
	public MainPanel getMainPanel()
	{
		return parent;
	}
	
	
	@Override
	public void update(CharacterBlueprint blueprint, Slot changedSlot, Map<String, List<Option>> optionMap)
	{
		if (!listening)
			return;
		listening = false;
		
		paLeft.reset();
		paMid.reset();
		paRight.reset();
		
		enchantmentPicker.abort();
		
		if (blueprint != null)
		{
			List<Choice> picks = blueprint.getPicked(parent.getCharacterManagement());
			boolean twoHanded = false;
			// Scans the picks in order, and the first one in a hand slot decides: a BOTH_HANDS
			// pick sets twoHanded, while a MAIN_HAND or OFF_HAND pick ends the scan with false.
			// Slot names are compared as "itemSlot" followed by the slot's string form.
			for (Choice choice : picks)
			{
				String slotName = choice.getSlot();
				if (slotName.equals("itemSlot" + ItemSlot.BOTH_HANDS))
				{
					twoHanded = true;
					break;
				}
				else if (slotName.equals("itemSlot" + ItemSlot.MAIN_HAND) || slotName.equals("itemSlot" + ItemSlot.OFF_HAND))
					break;
			}
			
			Map<ItemSlot, Integer> heights = new HashMap<>();
			int soulstones = 0;
			// Each slot panel must be updated before its height is read, because the heights below
			// are taken from the updated content; the soulstones used by all slots are summed on
			// the way.
			for (ItemSlot slot : slotPanels.keySet())
			{
				ItemSlotPanel paItemSlot = slotPanels.get(slot);
				paItemSlot.update(blueprint, optionMap);
				heights.put(slot, paItemSlot.getPreferredSize().height);
				soulstones += paItemSlot.getUsedSoulstones();
			}
			
			int reducedHeadHeight = heights.get(ItemSlot.HEAD) - 15;
			
			JLabel laSoulstones = new JLabel(" Soulstones " + soulstones + "/"
					+ parent.getCharacterManagement().getMaxSoulstones(blueprint.getLevel()) + " ");
			Font font = laSoulstones.getFont();
			laSoulstones.setFont(new Font(font.getName(), Font.BOLD, 14));
			laSoulstones.setOpaque(true);
			laSoulstones.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			int labelHeight = laSoulstones.getPreferredSize().height;
			JPanel paLabelHost = new JPanel(new BorderLayout());
			paLabelHost.setOpaque(false);
			paLabelHost.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			paLabelHost.add(laSoulstones, BorderLayout.WEST);
			paLeft.append(paLabelHost);
			// The label and this spacer together take up the head height minus 15 pixels: a head
			// of 100 and a label of 24 give a spacer of 61, so the main hand starts 85 pixels
			// down.
			paLeft.append(SwingToolkit.buildSpace(reducedHeadHeight - labelHeight));
			
			paLeft.append(slotPanels.get(ItemSlot.MAIN_HAND));
			// Pads the main hand out to the body height, so the main-hand ring starts after head
			// height minus 15 plus body height.
			paLeft.append(SwingToolkit.buildSpace(heights.get(ItemSlot.BODY) - heights.get(ItemSlot.MAIN_HAND)));
			paLeft.append(slotPanels.get(ItemSlot.RING_MAIN_HAND));
			paLeft.append(SwingToolkit.buildSpace(0));
			
			paMid.append(slotPanels.get(ItemSlot.HEAD));
			paMid.append(slotPanels.get(ItemSlot.BODY));
			paMid.append(slotPanels.get(ItemSlot.FEET));
			paMid.append(SwingToolkit.buildSpace(0));
			
			int enchantmentHeight = enchantmentPicker.getPreferredSize().height;
			paRight.append(enchantmentPicker);
			// The picker and this spacer together fill the head height minus 15 plus 50 pixels, so
			// the off hand starts 50 pixels lower than the main hand.
			paRight.append(SwingToolkit.buildSpace(reducedHeadHeight + 50 - enchantmentHeight));
			paRight.append(twoHanded ? SwingToolkit.buildSpace(0) : slotPanels.get(ItemSlot.OFF_HAND));
			// Makes the off-hand ring start at the same height as the main-hand ring: a head of
			// 100, body of 200 and off hand of 80 give 135 + 80 + 70 = 285 = 85 + 200. When
			// two-handed, the spacer takes the off hand's place and the rest grows to 150, keeping
			// that height.
			int restRight = heights.get(ItemSlot.BODY) - 50;
			if (!twoHanded)
				restRight -= heights.get(ItemSlot.OFF_HAND);
			paRight.append(SwingToolkit.buildSpace(restRight));
			paRight.append(slotPanels.get(ItemSlot.RING_OFF_HAND));
			paRight.append(SwingToolkit.buildSpace(0));
		}
		updateUI();
		// Runs only after every column has been refilled and updateUI has been called, so each
		// slot panel's focus request comes after the rebuild.
		for (ItemSlot slot : slotPanels.keySet())
			slotPanels.get(slot).requestFocusIfLastCaller();
		
		listening = true;
	}
	
}
