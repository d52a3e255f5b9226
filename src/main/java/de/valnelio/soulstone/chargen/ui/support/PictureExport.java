package de.valnelio.soulstone.chargen.ui.support;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.export.ExportHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A picture exporter using JComponents as input.
 */
public class PictureExport {

	/**
	 * The width of a DIN-A-4 page.
	 */
	private static final int DIN_A_4_WIDTH = 1055;
	/**
	 * The height of a DIN-A-4 page.
	 */
	private static final int DIN_A_4_HEIGHT = 744;
	/**
	 * The width of one of the four columns on a page.
	 */
	public static final int COLUMN_WIDTH = DIN_A_4_WIDTH / 4;
	/**
	 * The components to write.
	 */
	private List<JComponent> components = new ArrayList<>();
	/**
	 * A title component.
	 */
	private JComponent title = null;
	/**
	 * A waiting main header.
	 */
	private ExportHeader waitingMainHeader;
	/**
	 * A waiting sub header.
	 */
	private ExportHeader waitingSubHeader;
	/**
	 * The spacing size.
	 */
	private int spacing;
	/**
	 * The spacing color.
	 */
	private Color spacingColor;

	/**
	 * Creates a new picture exporter.
	 * 
	 * @param spacing
	 *           The spacing.
	 * @param spacingColor
	 *           The spacing color.
	 */
	public PictureExport(int spacing, Color spacingColor) {
		this.spacing = spacing;
		this.spacingColor = spacingColor;
	}

	/**
	 * Adds a component. Headers are attached on top of the next non-header
	 * component.
	 * 
	 * @param toAdd
	 *           The component to add.
	 */
	public void add(JComponent toAdd) {
		// Headers are only buffered here and never stored on their own. A new main header drops
		// any pending sub header, so a sub header never carries over into the next section. A
		// header with no later component is never exported.
		if (toAdd instanceof ExportHeader) {
			ExportHeader header = (ExportHeader) toAdd;
			if (header.isMainHeader()) {
				waitingMainHeader = header;
				// remove sub header
				waitingSubHeader = null;
			} else {
				waitingSubHeader = header;
			}
		} else {
			// The sub header is wrapped first and the main header wraps that result, so the main
			// header ends up above the sub header. Both wrappers are non-opaque so the column
			// background shows through.
			if (waitingSubHeader != null) {
				// create a panel for sub header
				JPanel pa = new JPanel(new BorderLayout());
				pa.setOpaque(false);
				pa.add(waitingSubHeader, BorderLayout.NORTH);
				pa.add(toAdd, BorderLayout.CENTER);
				toAdd = pa;
				// remove sub header
				waitingSubHeader = null;
			}
			if (waitingMainHeader != null) {
				// create a panel for main header
				JPanel pa = new JPanel(new BorderLayout());
				pa.setOpaque(false);
				pa.add(waitingMainHeader, BorderLayout.NORTH);
				pa.add(toAdd, BorderLayout.CENTER);
				toAdd = pa;
				// remove main header
				waitingMainHeader = null;
			}
			components.add(toAdd);
		}
	}

	/**
	 * Sets a title component.
	 * 
	 * @param title
	 *           The title component to set.
	 */
	public void setTitle(JComponent title) {
		this.title = title;
	}

	/**
	 * Iterates through all components, adds them in columns and renders frames
	 * with one page of columns in each.
	 * 
	 * @param filename
	 *           The filename for screen shots.
	 */
	private void renderImages(String filename) {
		// calculate height of column (a4 plus spacing)
		int availableHeight = DIN_A_4_HEIGHT + spacing;
		// The title costs its own height plus one spacing in every column. If it is at least as
		// tall as a column, it is dropped entirely. Example: spacing 10 gives 754; a 100 px title
		// leaves 754 - 110 = 644.
		if (title != null) {
			// check if the title fits next to the content
			int titleHeight = title.getPreferredSize().height;
			if (titleHeight >= availableHeight) {
				// does not fit next to content
				title = null;
			} else {
				// does fit next to content
				availableHeight -= titleHeight + spacing;
			}
		}

		// create one frame for each page
		List<JFrame> frames = new ArrayList<>();
		List<JComponent> toPrint = new ArrayList<>();

		// current frame
		JFrame frame = null;
		JPanel paGrid = null;
		// current column
		AdditionPanel paColumn = null;
		// which column is the current one
		int columns = 0;
		// elements in the current column
		List<JComponent> addedInCurrent = new ArrayList<>();
		// title
		boolean titleUsed = false;

		// components that fit together in the column (c + last component)
		// null as id for page break
		for (JComponent component : components) {
			// iterate through components, add them in columns
			boolean added = false;
			// One component may need several passes: first to a new column when the current one is
			// full, then to a new page when four columns are used.
			while (!added) {
				if (paGrid == null) {
					// start a new grid for the columns
					paGrid = new JPanel(new GridLayout(1, 4, 1 + spacing,
							1 + spacing));
					paGrid.setBackground(spacingColor);
					paGrid.setOpaque(true);
					paGrid.setPreferredSize(new Dimension(DIN_A_4_HEIGHT
							+ spacing, availableHeight));
					paGrid.setMinimumSize(new Dimension(DIN_A_4_WIDTH + 3
							* spacing, availableHeight));
					// reset column counter
					columns = 0;
				}
				if (frame == null) {
					// new frame
					frame = new JFrame();
					// The frames must stay open until the writer thread has painted them.
					frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
					frame.setResizable(false);
					// remember frame
					frames.add(frame);
					// new panel to host title and the grid
					JPanel paExport = new JPanel(new BorderLayout(1 + spacing,
							1 + spacing));
					toPrint.add(paExport);
					paExport.setBackground(spacingColor);
					paExport.setPreferredSize(new Dimension(DIN_A_4_WIDTH + 3
							* spacing, DIN_A_4_HEIGHT + spacing));
					// add title to each page or clone it
					if (title != null) {
						// A Swing component can only have one parent. Later pages therefore get a
						// proxy panel that paints the original title, instead of taking the title
						// away from the first page.
						if (titleUsed) {
							JPanel paTitle = new JPanel() {
								private static final long serialVersionUID = 1434391719577291890L;

								@Override
								public void paint(Graphics g) {
									title.paint(g);
								}

								@Override
								public Dimension getPreferredSize() {
									return title.getPreferredSize();
								}
							};
							paExport.add(paTitle, BorderLayout.NORTH);
						} else {
							paExport.add(title, BorderLayout.NORTH);
							titleUsed = true;
						}
					}
					// add grid
					paExport.add(paGrid, BorderLayout.CENTER);
					// add to frame
					frame.add(new JScrollPane(paExport,
							JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
							JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));
					frame.pack();
					frame.setVisible(true);
				}
				if (paColumn == null) {
					// The page break is only taken when another column is needed. Filling the
					// fourth column with the last component therefore creates no empty trailing
					// page.
					if (columns >= 4) {
						// this page is full, reset to null to start new page
						frame = null;
						paGrid = null;
						// columns will be 0 when a new page is created
						columns = 0;
						continue;
					}
					// new column
					paColumn = new AdditionPanel(spacing);
					paColumn.setBackground(Color.WHITE);
					paColumn.setOpaque(true);
					paColumn.setPreferredSize(new Dimension(COLUMN_WIDTH - 3
							* spacing, availableHeight));
					paGrid.add(paColumn);
					columns++;
					// reset internal state for new column
					addedInCurrent.clear();
				}
				// add unconditional components
				paColumn.reset();
				for (JComponent toAdd : addedInCurrent) {
					paColumn.append(toAdd);
				}
				if (component != null) {
					paColumn.append(component);
				}
				// add spacing for measure (always needed)
				paColumn.append(SwingToolkit.buildSpace(0));
				paColumn.updateUI();
				// check size (incl. current unconditional components) - no break
				int columnHeight = 0;
				// The fit test sums preferred heights plus one spacing per item. A component that
				// reaches the height limit moves to a new column only if the current column
				// already holds something. A lone oversized item is kept, so the loop cannot spin
				// forever.
				for (JComponent toAdd : addedInCurrent) {
					columnHeight += toAdd.getPreferredSize().height;
					columnHeight += spacing;
				}
				// A null entry counts as a whole column. It forces the next column unless the
				// current one is empty, in which case it adds nothing.
				if (component == null) {
					// page break
					columnHeight += availableHeight;
				} else {
					columnHeight += component.getPreferredSize().height;
					columnHeight += spacing;
				}
				// >= because there may be the need for the spacer as well
				if (columnHeight >= availableHeight
						&& !addedInCurrent.isEmpty()) {
					// remove current component and restart with a new column
					paColumn.reset();
					for (JComponent toAdd : addedInCurrent) {
						paColumn.append(toAdd);
					}
					// the spacer is needed!
					paColumn.append(SwingToolkit.buildSpace(0));
					paColumn.updateUI();
					// make sure the last column is resized
					frame.pack();

					// col is full
					paColumn = null;
					// The same component is retried. A null column makes the next pass open a new
					// column or page.
					continue;
				}
				// add this component to the list of this column
				if (component != null) {
					addedInCurrent.add(component);
				}
				added = true;
			}
		}

		// add empty boxes in the last column
		if (paGrid != null) {
			// GridLayout with one row makes as many cells as it has children. Padding to four
			// keeps the last page's columns as wide as on full pages.
			while (columns < 4) {
				JPanel pa = new JPanel();
				pa.setBackground(Color.WHITE);
				paGrid.add(pa);
				columns++;
			}
		}

		// print pages
		Thread t = new Thread(() -> writeFiles(frames, toPrint, filename));
		// Writing runs off the calling thread so the frames can be shown and laid out meanwhile.
		// As a daemon thread it does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Add all current components to new pages and saves them as images with the
	 * given name, appending a suffix according to the page number.
	 * 
	 * @param filename
	 *           The name of the image files.
	 */
	public void save(String filename) {
		// drop file extension
		if (filename.toLowerCase().endsWith(".png")) {
			// Case is ignored when stripping, and writeFiles adds a lowercase ".png" back.
			// "Sheet.PNG" becomes "Sheet.png", "Sheet2.png", and so on.
			filename = filename.substring(0, filename.length() - 4);
		}

		// use screenshots
		renderImages(filename);
	}

	/**
	 * Writes one or more components to png files. The name of the components is
	 * complemented by the according number.
	 * 
	 * @param frames
	 *           The containing frames of the components (to be shown/closed).
	 * @param components
	 *           The components to write.
	 * @param filename
	 *           The name of the output files.
	 */
	private void writeFiles(List<JFrame> frames, List<JComponent> components,
			String filename) {
		// wait for last frame to be shown
		if (!frames.isEmpty()) {
			JFrame last = frames.get(frames.size() - 1);
			// Polls until the last page is on screen. The half-second sleep afterwards gives the
			// layout time to settle.
			while (!last.isShowing()) {
				TimeToolkit.sleep(1);
			}
		}
		// wait a little
		TimeToolkit.sleep(500);
		// write components
		String appendix = "";
		// The first page has no number; later pages get 2, 3, and so on.
		int index = 1;
		for (JComponent component : components) {
			BufferedImage img;
			// Matches the page panel's preferred size. Spacing 10 gives 1085 x 754.
			img = new BufferedImage(DIN_A_4_WIDTH + 3 * spacing,
					DIN_A_4_HEIGHT + spacing, BufferedImage.TYPE_INT_RGB);
			runOnEventThread(() -> component.paint(img.getGraphics()));
			FileToolkit.writeImage(filename + appendix + ".png", img, "png");
			index++;
			appendix = index + "";
		}
		// close all frames
		runOnEventThread(() -> {
			for (JFrame frame : frames) {
				frame.setVisible(false);
				frame.dispose();
			}
		});
		// present
		try {
			// Only the first page is opened. Failures such as no desktop support are ignored.
			Desktop.getDesktop().open(new File(filename + ".png"));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Runs the given task on the Swing event thread and waits for it.
	 * 
	 * @param task
	 *           The task to run.
	 */
	private static void runOnEventThread(Runnable task) {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}
}
