package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AutoCompletionField;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OptionEditor extends JPanel
{
	private Storage database;
	private CharacterManagement management;
	
	private JPanel paButtons;
	
	private Option currentContext;
	
	private void newOptionSet()
	{
		// Every context other than these two is treated as a Path and gets the slot generator. The
		// two named ones fall through to the routine dialog below.
		if(!"unattached".equals(currentContext.getName())&&!"everything".equals(currentContext.getName()))
		{
			// Create UI
			JPanel paChoiceHost=new JPanel(new BorderLayout());
			
			JPanel paQuantities;
			
			JCheckBox[] cbStrike;
			JCheckBox[] cbShot;
			JCheckBox[] cbBolt;
			
			JPanel paBasics=null;
			
			int lines=9;
			
			AutoCompletionField[] tfType=new AutoCompletionField[lines];
			JSpinner[] spJoint=new JSpinner[lines];
			JSpinner[] spMain=new JSpinner[lines];
			JSpinner[] spOff=new JSpinner[lines];
			JSpinner[] spFree=new JSpinner[lines];
			
			JSpinner[][] spPrimary;
			JSpinner[][] spSecondary;
			
			int typeQuantity=8;
			
			int maxLevel=management.getMaxLevel();
			
			// Build quantity panel
			spPrimary=new JSpinner[maxLevel][];
			spSecondary=new JSpinner[maxLevel][];
			// There are 5 fixed columns (type, joint, main, off, free), then one primary and one
			// secondary column per level. With a maxLevel of 5 that gives 15 columns, and the
			// header and row loops must add cells in this same order.
			paQuantities=new JPanel(new GridLayout(0,5+2*maxLevel,2,2));
			
			// build headers
			paQuantities.add(SwingToolkit.buildLabel("Type","",true));
			paQuantities.add(SwingToolkit.buildLabel("Joint","",true));
			paQuantities.add(SwingToolkit.buildLabel("Main","",true));
			paQuantities.add(SwingToolkit.buildLabel("Off","",true));
			paQuantities.add(SwingToolkit.buildLabel("Free","",true));
			for(int i=0;i<maxLevel;i++)
			{
				spPrimary[i]=new JSpinner[lines];
				spSecondary[i]=new JSpinner[lines];
			}
			
			for(int i=0;i<maxLevel;i++)
			{
				paQuantities.add(SwingToolkit.buildLabel("Primary "+(i+1),"",true));
			}
			for(int i=0;i<maxLevel;i++)
			{
				paQuantities.add(SwingToolkit.buildLabel("Secondary"+(i+1),"",true));
			}

			for(int i=0;i<lines;i++)
			{
				// The listed types are offered as suggestions, and the typed text is taken as the
				// type.
				tfType[i]=new AutoCompletionField("",ListToolkit.convertToList("exploit","trait","expertise","keystone","utility","strike","shot","bolt"));
				tfType[i].setPreferredSize(new Dimension(50,20));
				// Each spinner ranges from 0 to typeQuantity+1, which is 9.
				spJoint[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				spMain[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				spOff[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				spFree[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				
				paQuantities.add(tfType[i]);
				paQuantities.add(spJoint[i]);
				paQuantities.add(spMain[i]);
				paQuantities.add(spOff[i]);
				paQuantities.add(spFree[i]);
				
				for(int j=0;j<maxLevel;j++)
				{
					spPrimary[j][i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
					paQuantities.add(spPrimary[j][i]);
				}
				for(int j=0;j<maxLevel;j++)
				{
					spSecondary[j][i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
					paQuantities.add(spSecondary[j][i]);
				}
			}
			paChoiceHost.add(paQuantities,BorderLayout.CENTER);
			
			// Build basic panel
			paBasics=new JPanel(new GridLayout(0,10));
			cbStrike=new JCheckBox[lines];
			cbShot=new JCheckBox[lines];
			cbBolt=new JCheckBox[lines];
			for(int i=0;i<lines;i++)
			{
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
				paBasics.add(SwingToolkit.buildLabel("basic "+(i+1),"",true));
				cbStrike[i]=new JCheckBox("Strike");
				cbShot[i]=new JCheckBox("Shot");
				cbBolt[i]=new JCheckBox("Bolt");
				paBasics.add(cbStrike[i]);
				paBasics.add(cbShot[i]);
				paBasics.add(cbBolt[i]);
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
			}
			paChoiceHost.add(paBasics,BorderLayout.SOUTH);
			
			// Build button panel
			JPanel paButtons=new JPanel(new GridLayout(1,0));
			paButtons.add(SwingToolkit.buildButton("Delete all","",ae ->
			{
				for(int i=0;i<maxLevel;i++)
				{
					for(int j=0;j<lines;j++)
					{
						spPrimary[i][j].setValue(0);
						spSecondary[i][j].setValue(0);
					}
				}	
				for(int i=0;i<lines;i++)
				{
					tfType[i].setText("");
					spJoint[i].setValue(0);
					spMain[i].setValue(0);
					spOff[i].setValue(0);
					spFree[i].setValue(0);
					cbStrike[i].setSelected(false);
					cbShot[i].setSelected(false);
					cbBolt[i].setSelected(false);
				}
			}));
			paButtons.add(SwingToolkit.buildButton("Regular","",ae ->
			{
				tfType[0].setText("keystone");
				spJoint[0].setValue(0);
				spMain[0].setValue(1);
				spOff[0].setValue(0);
				spFree[0].setValue(2);
				
				tfType[1].setText("expertise");
				spJoint[1].setValue(0);
				spMain[1].setValue(0);
				spOff[1].setValue(0);
				spFree[1].setValue(3);
				
				tfType[2].setText("trait");
				spJoint[2].setValue(0);
				spMain[2].setValue(2);
				spOff[2].setValue(2);
				spFree[2].setValue(3);
				
				tfType[3].setText("exploit");
				spJoint[3].setValue(0);
				spMain[3].setValue(2);
				spOff[3].setValue(1);
				spFree[3].setValue(3);

				tfType[4].setText("utility");
				spJoint[4].setValue(1);
				spMain[4].setValue(2);
				spOff[4].setValue(1);
				spFree[4].setValue(3);
				
				// All level counts are cleared before the preset writes its own, so values from an
				// earlier preset do not remain.
				for(int i=0;i<maxLevel;i++)
				{
					for(int j=0;j<lines;j++)
					{
						spPrimary[i][j].setValue(0);
						spSecondary[i][j].setValue(0);
					}
				}	
				// Each level preset is written only if that level exists, because the first index
				// of spPrimary and spSecondary runs from 0 to maxLevel-1.
				if(maxLevel>0)
				{
					spPrimary[0][2].setValue(1);
					spPrimary[0][3].setValue(1);
				}
				if(maxLevel>1)
				{
					spSecondary[1][2].setValue(1);
					spSecondary[1][4].setValue(1);
				}
				if(maxLevel>2)
				{
					spPrimary[2][0].setValue(1);
				}
				if(maxLevel>3)
				{
					spPrimary[3][1].setValue(1);
					spSecondary[3][1].setValue(1);
				}
				if(maxLevel>4)
				{
					spPrimary[4][4].setValue(1);
				}
				
				// Rows after the five preset rows are cleared. Their checkboxes and any other
				// checkbox states stay untouched.
				for(int i=5;i<lines;i++)
				{
					tfType[i].setText("");
					spJoint[i].setValue(0);
					spMain[i].setValue(0);
					spOff[i].setValue(0);
					spFree[i].setValue(0);
				}
				cbStrike[0].setSelected(true);
			}));
			paButtons.add(SwingToolkit.buildButton("Inflated","",ae ->
			{
				tfType[0].setText("keystone");
				spJoint[0].setValue(0);
				spMain[0].setValue(1);
				spOff[0].setValue(0);
				spFree[0].setValue(2);
				
				tfType[1].setText("expertise");
				spJoint[1].setValue(0);
				spMain[1].setValue(0);
				spOff[1].setValue(0);
				spFree[1].setValue(3);
				
				tfType[2].setText("trait");
				spJoint[2].setValue(0);
				spMain[2].setValue(2);
				spOff[2].setValue(2);
				spFree[2].setValue(3);
				
				tfType[3].setText("exploit");
				spJoint[3].setValue(0);
				spMain[3].setValue(2);
				spOff[3].setValue(1);
				spFree[3].setValue(3);

				tfType[4].setText("utility");
				spMain[4].setValue(2);
				spOff[4].setValue(1);
				spFree[4].setValue(3);
				
				tfType[5].setText("special");
				spJoint[5].setValue(1);
				spMain[5].setValue(3);
				spOff[5].setValue(2);
				spFree[5].setValue(5);
				
				for(int i=0;i<maxLevel;i++)
				{
					for(int j=0;j<lines;j++)
					{
						spPrimary[i][j].setValue(0);
						spSecondary[i][j].setValue(0);
					}
				}	
				if(maxLevel>0)
				{
					spPrimary[0][2].setValue(1);
					spPrimary[0][3].setValue(1);
					spPrimary[0][5].setValue(3);
					spSecondary[0][5].setValue(1);
				}
				if(maxLevel>1)
				{
					spPrimary[1][5].setValue(2);
					spSecondary[1][2].setValue(1);
					spSecondary[1][4].setValue(1);
					spSecondary[1][5].setValue(2);
				}
				if(maxLevel>2)
				{
					spPrimary[2][0].setValue(1);
					spPrimary[2][5].setValue(1);
					spSecondary[2][5].setValue(1);
				}
				if(maxLevel>3)
				{
					spPrimary[3][1].setValue(1);
					spPrimary[3][5].setValue(2);
					spSecondary[3][1].setValue(1);
					spSecondary[3][5].setValue(1);
				}
				if(maxLevel>4)
				{
					spPrimary[4][4].setValue(1);
					spPrimary[4][5].setValue(1);
					spSecondary[4][5].setValue(1);
				}
				
				// This preset fills six rows, so clearing starts at row 6.
				for(int i=6;i<lines;i++)
				{
					tfType[i].setText("");
					spJoint[i].setValue(0);
					spMain[i].setValue(0);
					spOff[i].setValue(0);
					spFree[i].setValue(0);
				}
				cbStrike[0].setSelected(true);
			}));
			
			paChoiceHost.add(paButtons,BorderLayout.NORTH);
			
			// Create result object depending on context
			if(JOptionPane.showConfirmDialog(this,paChoiceHost,"New path set",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
			{
				String generatedID=null;
				
				Path currentPath=(Path)currentContext;
				List<String> mainDestinations=getRequiredDestinationTypesForPath(currentPath);
				
				List<String> destinations=DatabaseAccessor.getDestinationTypes(database);
				
				// Existing "Primary slots" and "Secondary slots" segments are dropped here and
				// rebuilt at the end. All other segments keep their order ahead of the new ones.
				List<PathSegment> segments=currentPath.getSegments();
				List<PathSegment> toKeep=new ArrayList<>();
				for(PathSegment segment:segments)
				{
					if(!"Primary slots".equals(segment.getName()) && !"Secondary slots".equals(segment.getName()) )
					{
						toKeep.add(segment);
					}
				}
				segments=toKeep;
				
				List<Slot> primarySlots=new ArrayList<>();
				List<Slot> secondarySlots=new ArrayList<>();
				
				// build basics
				for(int i=0;i<lines;i++)
				{
					boolean strike=cbStrike[i].isSelected();
					boolean shot=cbShot[i].isSelected();
					boolean bolt=cbBolt[i].isSelected();
					if(strike||shot||bolt)
					{
						List<String> legalTypes=new ArrayList<>();
						if(strike)
						{
							legalTypes.add("strike");
						}
						if(shot)
						{
							legalTypes.add("shot");
						}
						if(bolt)
						{
							legalTypes.add("bolt");
						}
						// Slot names follow the row index, not the number of checked rows. A lone
						// check in row 2 yields "Basic 2". Basic slots are level 0 and, unlike
						// regular primary slots, also accept path1.
						primarySlots.add(new Slot(0,"Basic"+(i==0?"":" "+(i+1)),legalTypes,ListToolkit.convertToList("race","destination","path0","path1")));
					}
				}
				
				// build regular primary and secondary slots
				for(int i=0;i<lines;i++)
				{
					String type=tfType[i].getText().trim();
					// Rows whose type is blank after trimming are skipped completely, so their
					// spinner values produce nothing.
					if(StringToolkit.hasContent(type))
					{
						// build regular slots
						for(int level=0;level<maxLevel;level++)
						{
							// Spinner level indices are 0-based, while the slots built from them
							// carry level+1.
							int p=(Integer)spPrimary[level][i].getValue();
							int s=(Integer)spSecondary[level][i].getValue();
							
							// primary slots
							String slotPrefix=StringToolkit.capitalizeFirst(type);
							for(int j=0;j<p;j++)
							{
								String slotName=slotPrefix;
								// The number suffix is added only when a level has more than one
								// slot of the type. One trait gives "Trait", two give "Trait 1"
								// and "Trait 2".
								if(p>1)
								{
									slotName+=" "+(j+1);
								}
								primarySlots.add(new Slot(level+1,slotName,ListToolkit.convertToList(type),ListToolkit.convertToList("race","destination","path0")));
							}
							
							// secondary slots
							for(int j=0;j<s;j++)
							{
								String slotName=slotPrefix;
								if(s>1)
								{
									slotName+=" "+(j+1);
								}
								// Secondary slots get a "2nd - " prefix and accept path1 instead
								// of path0.
								secondarySlots.add(new Slot(level+1,"2nd - "+slotName,ListToolkit.convertToList(type),ListToolkit.convertToList("race","destination","path1")));
							}
						}
						
						// build elites
						int eliteCount=0;
						for(int j=0;j<eliteCount;j++)
						{
							CustomOption generated=new CustomOption(type);
							generated.setName("Elite "+type+" "+(j+1));
							generated.setMultiplePick(false);
							generated.setElite(true);
							
							List<Requirement> requirements=new ArrayList<>();
							requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
							generated.setRequirements(requirements);
							
							database.silentStore(type, generated);
							// generatedID keeps the ID of the first option stored in this run. It
							// stays null when the dialog produced no options.
							if(generatedID==null)
							{
								generatedID=generated.getID();
							}
						}
						
						// build regular options (free, main, off, joint)
						int count;
						int freeCount=(Integer)spFree[i].getValue();
						for(int j=0;j<freeCount;j++)
						{
							CustomOption generated=new CustomOption(type);
							generated.setName("Free "+type+" "+(j+1));
							generated.setMultiplePick(false);
							
							List<Requirement> requirements=new ArrayList<>();
							requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
							generated.setRequirements(requirements);
							
							database.silentStore(type, generated);
							if(generatedID==null)
							{
								generatedID=generated.getID();
							}
						}
						List<String> done=new ArrayList<>();
						for(String destination:destinations)
						{
							done.add(destination);
							// Destinations listed as required for this path take the main count,
							// and all others take the off count.
							if(mainDestinations.contains(destination))
							{
								count=(Integer)spMain[i].getValue();
							}
							else
							{
								count=(Integer)spOff[i].getValue();
							}
							for(int j=0;j<count;j++)
							{
								CustomOption generated=new CustomOption(type);
								generated.setName(type+" "+destination+" "+(j+1));
								generated.setMultiplePick(false);
								
								List<Requirement> requirements=new ArrayList<>();
								requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
								requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), destination));
								generated.setRequirements(requirements);
								
								database.silentStore(type, generated);
								if(generatedID==null)
								{
									generatedID=generated.getID();
								}
							}
							if(mainDestinations.contains(destination))
							{
								// joint
								count=(Integer)spJoint[i].getValue();
								for(String otherDestination:destinations)
								{
									// The done list holds every destination already visited, the
									// current one included, so each unordered pair of main
									// destinations gets joint options once and no destination is
									// paired with itself. Example: main destinations A, B, C give
									// the pairs A-B, A-C and B-C, each with spJoint options.
									if(!done.contains(otherDestination)&&mainDestinations.contains(otherDestination))
									{
										for(int j=0;j<count;j++)
										{
											CustomOption generated=new CustomOption(type);
											generated.setName(type+" Joint "+destination+" "+otherDestination+" "+(j+1));
											generated.setMultiplePick(false);
											
											List<Requirement> requirements=new ArrayList<>();
											requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
											requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), destination));
											requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), otherDestination));
											generated.setRequirements(requirements);
											
											database.silentStore(type, generated);
											if(generatedID==null)
											{
												generatedID=generated.getID();
											}
										}
									}
								}
							}
							for(int j=0;j<eliteCount;j++) // only Main
							{
								if(mainDestinations.contains(destination))
								{
									CustomOption generated=new CustomOption(type);
									generated.setName("Elite "+type+" "+destination+" "+(j+1));		
									generated.setMultiplePick(false);
									generated.setElite(true);
									
									List<Requirement> requirements=new ArrayList<>();
									requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
									requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), destination));
									generated.setRequirements(requirements);
									
									database.silentStore(type, generated);
									if(generatedID==null)
									{
										generatedID=generated.getID();
									}
								}
							}
						}
					}
				}
				
				// update path with new segments
				PathSegment primary=new PathSegment();
				primary.setName("Primary slots");
				primarySlots.sort((Slot first,Slot second)->{return compareSlots(first,second);});
				primary.setGrantedSlots(primarySlots);
				primary.setAvailabilityLevel(0,1);
				segments.add(primary);
				PathSegment secondary=new PathSegment();
				secondary.setName("Secondary slots");
				secondarySlots.sort((Slot first,Slot second)->{return compareSlots(first,second);});
				secondary.setGrantedSlots(secondarySlots);
				secondary.setAvailabilityLevel(1,1);
				segments.add(secondary);
				currentPath.setSegments(segments);
				
				// final update
				reloadPathSubmenu(generatedID);
			}
			// The routine dialog below is reached only for the "unattached" and "everything"
			// contexts.
			return;
		}
		JPanel paRadio=new JPanel(new GridLayout(0,3));
		ButtonGroup group=new ButtonGroup();
		JRadioButton rbWarrior=new JRadioButton("Warrior");
		group.add(rbWarrior);
		paRadio.add(rbWarrior);
		if(JOptionPane.showConfirmDialog(this, paRadio,"Perform routine",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
		{
			// With a single radio button, pressing OK without selecting it does nothing.
			if(rbWarrior.isSelected())
			{
				// Earlier generated "Warrior: " options are removed first, so running the routine
				// again replaces them instead of adding copies.
				for(Document d:database.silentGetDocuments("auto", 0, Integer.MAX_VALUE))
				{
					Option o=Option.convert(d);
					if(o.getName().startsWith("Warrior: "))
					{
						database.silentDelete("auto", d.getID());
					}
				}
				
				// Sorting by ID fixes the pairing order, and b starts after a, so each unordered
				// pair is combined once. Four war options give 4*3/2 = 6 combinations.
				List<CustomOption> warOptions=database.silentGetDocuments("war", 0, Integer.MAX_VALUE).stream().map(doc->new CustomOption(doc)).sorted((first,second)->{return first.getID().compareTo(second.getID());}).collect(Collectors.toList());
				for(int a=0;a<warOptions.size();a++)
				{
					CustomOption warA=warOptions.get(a);
					for(int b=a+1;b<warOptions.size();b++)
					{
						CustomOption warB=warOptions.get(b);
						CustomOption generated=new CustomOption("auto");
						// The name joins the part of warA's name before the first "/" with the
						// part of warB's name after it, so warB's name must contain a "/" or the
						// index 1 access throws. Example: "Axe / Cleave" and "Spear / Thrust" give
						// "Axe Warstrike Thrust".
						String name=warA.getName().split("/")[0].trim();
						name+=" Warstrike ";
						name+=warB.getName().split("/")[1].trim();
						generated.setName("Warrior: "+name);
						generated.setMultiplePick(false);
						Power power=new Power(StringToolkit.generateRandomID());
						power.put("name",name);
						power.put("action","standard");
						power.put("type","weapon");
						power.put("defenses","ARC + DUR");
						power.put("target","one enemy");
						power.put("range","melee 1");
						power.put("hit","[DD] weapon damage.");
						power.put("keywords","war");
						generated.setPowers(ListToolkit.convertToList(power));
						List<Requirement> requirements=new ArrayList<>();
						requirements.add(Requirement.buildExplicitRequirement(StringToolkit.generateRandomID(),"war",warA.getID()));
						requirements.add(Requirement.buildExplicitRequirement(StringToolkit.generateRandomID(),"war",warB.getID()));
						
						List<Requirement> relevantRequirements=new ArrayList<>();
						for(Requirement r:warA.getRequirements())
						{
							// Only "type" and "or" requirements of the two parents are carried
							// into the combination.
							if(r.getRequirementType().equals("type") || r.getRequirementType().equals("or"))
							{
								relevantRequirements.add(r);
							}
						}
						for(Requirement r:warB.getRequirements())
						{
							if(r.getRequirementType().equals("type") || r.getRequirementType().equals("or"))
							{
								relevantRequirements.add(r);
							}
						}
						
						// flatten nested "or" requirements until only type requirements remain
						boolean containsOr=true;
						// Each pass replaces every "or" requirement by those of its children that
						// are "type" or "or". The loop ends once a pass finds no "or" left, so
						// nesting of any depth is resolved, and children of other kinds are
						// dropped.
						while(containsOr)
						{
							List<Requirement> orRequirements=new ArrayList<>();
							for(Requirement r:relevantRequirements)
							{
								if(r.getRequirementType().equals("or"))
								{
									orRequirements.add(r);
								}
							}
							containsOr=!orRequirements.isEmpty();
							relevantRequirements.removeAll(orRequirements);
							for(Requirement orRequirement:orRequirements)
							{
								for(Requirement r:orRequirement.getRequiredList())
								{
									if(r.getRequirementType().equals("type") || r.getRequirementType().equals("or"))
									{
										relevantRequirements.add(r);
									}
								}
							}
						}
						
						Set<String> destinationTypes=new HashSet<>();
						
						for(Requirement r:relevantRequirements)
						{
							destinationTypes.add(r.getRequired());
							// Each remaining type requirement is added again under a freshly
							// generated ID.
							Requirement destinationRequirement=new Requirement(new SimpleDocument(StringToolkit.generateRandomID(),r));
							requirements.add(destinationRequirement);
						}
						generated.setRequirements(requirements);
						// Only combinations whose flattened type requirements name fewer than
						// three distinct values are stored. Duplicates count once through the set,
						// so two parents both requiring the same type give a size of 1 and are
						// kept.
						if(destinationTypes.size()<3)
						{
							database.silentStore("auto", generated);
						}
					}
				}
			}
		}
	}
}
