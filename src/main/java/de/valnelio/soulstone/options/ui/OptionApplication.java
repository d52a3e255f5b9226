/*
 * Starts the option generator desktop application. init() shows a splash window, opens the
 * file-system storage and rewrites stored documents, then builds the main frame with an Options
 * and a Rules tab before hiding the splash. reworkAllDocuments runs before any editor is created,
 * so the editors see documents with IDs filled in and regenerated destination descriptions.
 * Closing the window asks for confirmation and then exits the JVM, while shuttingDown() hides and
 * disposes the frame.
 */
package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorage;
import de.valnelio.azatothbasic.implementations.storage.FileSystemStorageConfig;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.support.Filter;
import de.valnelio.azatothbasic.toolkit.support.Transformation;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;
import de.valnelio.soulstone.rules.ui.RulesEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Listens to its own frame so that closing can be confirmed; only windowClosing does any work.
 */
public class OptionApplication extends Application implements WindowListener {

  private JFrame frame;

  @Override
  protected void init() {
    JFrame splash = showSplash();
    // Storage created with "soulstone", with caching set to cache all and reset every 10 seconds.
    FileSystemStorageConfig storageConfig = new FileSystemStorageConfig("soulstone");
    storageConfig.cacheContainerValidity = true;
    storageConfig.cacheBehavior = FileSystemStorageConfig.CACHE_BEHAVIOR_CACHE_ALL;
    storageConfig.cacheResetSeconds = 10L;
    Storage database = new FileSystemStorage(storageConfig);
    // Runs before the editors are built, so they load the reworked documents.
    reworkAllDocuments(database);
    this.frame = new JFrame("Soulstone Option Generator 2.1");
    this.frame.setSize(1024, 768);
    List<Image> images = getImages();
    // getImages can return an empty list when the icon is missing; icons are set only when some
    // exist.
    if (images != null && !images.isEmpty()) {
      this.frame.setIconImages(images);
    }
    this.frame.setLocation(100, 100);
    this.frame.setMinimumSize(new Dimension(800, 600));
    // A failure to switch to the system look and feel is ignored; the tab components created after
    // this call use whichever look and feel is active.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
    }
    this.frame.addWindowListener(this);
    JTabbedPane paTabs = new JTabbedPane();
    this.frame.add(paTabs);
    paTabs.add("Options", new OptionEditor(database, new DatabaseCharacterManagement(database)));
    paTabs.add("Rules", new RulesEditor(database));
    // With DO_NOTHING_ON_CLOSE, only the confirmation in windowClosing can end the program.
    this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // The splash stays up until the main frame is fully built and is disposed only after the frame
    // is visible.
    splash.setVisible(false);
    this.frame.setVisible(true);
    splash.dispose();
  }

  /**
   * Builds an undecorated 700x350 window that cannot be closed by the user, with the icon on the
   * left when it loads and text lines in a five-row grid padded by empty labels.
   */
  private JFrame showSplash() {
    JFrame splash = new JFrame();
    splash.setIconImages(getImages());
    int splashW = 700;
    int splashH = 350;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    double w = screenSize.getWidth();
    double h = screenSize.getHeight();
    // The cast binds to w before the division, so the position is in whole pixels; on a 1920x1080
    // screen it is (960 - 350, 540 - 175) = (610, 365).
    splash.setLocation((int) w / 2 - splashW / 2, (int) h / 2 - splashH / 2);
    splash.setSize(splashW, splashH);
    splash.setMinimumSize(new Dimension(splashW, splashH));
    splash.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    splash.setUndecorated(true);
    JPanel paSplash = new JPanel();
    paSplash.setBorder(BorderFactory.createLineBorder(new Color(127, 127, 255), 3));
    splash.add(paSplash);
    paSplash.setBackground(Color.WHITE);
    paSplash.setLayout(new BorderLayout());
    BufferedImage imgSplash = ImageToolkit.getImage("Icons\\Soulstone512.png");
    if (imgSplash != null) {
      imgSplash = ImageToolkit.resize(imgSplash, 256, 256);
      ImageIcon splashIcon = new ImageIcon(imgSplash);
      JLabel laSplash = new JLabel(splashIcon);
      laSplash.setBorder(BorderFactory.createLineBorder(Color.WHITE, 20));
      paSplash.add(laSplash, BorderLayout.WEST);
    }
    JPanel paSplashText = new JPanel(new GridLayout(0, 1));
    paSplashText.setBackground(Color.WHITE);
    paSplashText.add(new JLabel());
    JLabel la = new JLabel("Soulstone");
    la.setFont(new Font("Calibri", Font.BOLD, 40));
    la.setHorizontalAlignment(JLabel.CENTER);
    paSplashText.add(la);
    la = new JLabel("Option Generator");
    la.setFont(new Font("Calibri", Font.BOLD, 35));
    la.setHorizontalAlignment(JLabel.CENTER);
    paSplashText.add(la);
    la = new JLabel("by Jonas Brenner");
    la.setFont(new Font("Calibri", Font.BOLD, 20));
    la.setForeground(Color.LIGHT_GRAY);
    la.setHorizontalAlignment(JLabel.CENTER);
    paSplashText.add(la);
    paSplashText.add(new JLabel());
    paSplash.add(paSplashText, BorderLayout.CENTER);
    splash.setVisible(true);
    return splash;
  }

  /**
   * Makes two passes. First, every document outside "rules" is walked and any (sub)document
   * without an ID gets a random one. Then, in the destination container, each destination's
   * description is regenerated from its types.
   */
  private void reworkAllDocuments(Storage db) {
    for (String container : db.silentGetContainers()) {
      if (!container.equals("rules")) {
        for (Document doc : db.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
          // Accepts every document, so the transformation sees all of them.
          Filter<Document> filter = d -> {
            return true;
          };
          Transformation<Document, Document> transformation = d -> {
            Document result = d;
            if (!StringToolkit.hasContent(d.getID())) {
              result = new SimpleDocument(StringToolkit.generateRandomID(), d);
            }
            return result;
          };
          // The SimpleDocument is walked and stored only when replacements were counted, so
          // unchanged documents are not rewritten.
          SimpleDocument simpleDoc = new SimpleDocument(doc);
          long replacements = DocumentToolkit.walkAndReplaceInDocument(simpleDoc, filter, transformation);
          if (replacements > 0) {
            db.silentStore(container, simpleDoc);
          }
        }
        // Runs after the ID pass for this container, so the documents read again below already
        // carry their new IDs.
        if (container.equalsIgnoreCase("destination")) {
          // Maps lowercase destination types to the jobs shown in descriptions; unknown types add
          // nothing. The set drops shared jobs, e.g. "guardian" plus "tank" give four distinct
          // jobs, not six.
          Map<String, List<String>> preset = new HashMap<>();
          preset.put("guardian", ListToolkit.convertToList("mending conditions", "improving your allies' offense", "protecting allies"));
          preset.put("leader", ListToolkit.convertToList("moving allies", "commanding deeds", "healing lost hitpoints"));
          preset.put("healer", ListToolkit.convertToList("healing lost hitpoints", "mending conditions", "reviving"));
          preset.put("striker", ListToolkit.convertToList("striking critically", "improving your allies' offense", "controlling your enemies"));
          preset.put("supporter", ListToolkit.convertToList("handling minions", "controlling your enemies", "mending conditions"));
          preset.put("tank", ListToolkit.convertToList("protecting allies", "improving your allies' offense", "clearing out minions"));
          preset.put("trickster", ListToolkit.convertToList("bending the rules", "improving your allies' offense", "controlling your enemies"));
          for (Document doc : db.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
            try {
              Destination destination = (Destination) Option.convert(doc);
              Set<String> jobs = new HashSet<>();
              for (String type : destination.getDestinationTypes()) {
                type = type.toLowerCase();
                if (preset.containsKey(type)) {
                  jobs.addAll(preset.get(type));
                }
              }
              StringBuilder description = new StringBuilder("As a");
              String destinationName = destination.getName();
              // Uses "an" only when the name starts with an uppercase A, E, I, O or Y; e.g.
              // "Oracle" gives "As an oracle, you have, ...".
              if (destinationName.startsWith("A") || destinationName.startsWith("E") || destinationName.startsWith("I") || destinationName.startsWith("O")
                  || destinationName.startsWith("Y")) {
                description.append("n");
              }
              description.append(" ");
              description.append(destinationName.toLowerCase());
              description.append(", you have, among others, access to options that allow:");
              // Jobs are sorted so the text stays the same despite HashSet order, with each one on
              // its own "- " line.
              for (String job : jobs.stream().sorted().toList()) {
                description.append("\n- ");
                description.append(job);
              }
              destination.setDescription(description.toString());
              // Every destination's description is overwritten on each start; a document that
              // fails to convert or store is skipped.
              db.silentStore(container, destination);
            } catch (Exception e) {
              // didn't work, doesn't matter
            }
          }
        }
      }
    }
  }

  /**
   * Copies the loaded icon into an ARGB image and adds it, then adds versions at 256, 128, 64 and
   * 32 pixels, stopping when i halves to 16. A failed resize drops only that size, and a missing
   * image gives an empty list, which showSplash passes on unchecked.
   */
  private List<Image> getImages() {
    List<Image> images = new ArrayList<>();
    try {
      Image img = ImageToolkit.getImage("Icons\\SoulstoneTool512.png");
      if (img != null) {
        BufferedImage img512 = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img512.getGraphics();
        images.add(img512);
        g.drawImage(img, 0, 0, null);
        g.dispose();
        for (int i = 256; i >= 32; i = i / 2) {
          try {
            images.add(ImageToolkit.resize(img512, i, i));
          } catch (Exception e) {
            // just don't add that image
          }
        }
        return images;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return images;
  }

  @Override
  public void shuttingDown() {
    this.frame.setVisible(false);
    this.frame.dispose();
  }

  @Override
  public void windowActivated(WindowEvent arg0) {}

  @Override
  public void windowClosed(WindowEvent arg0) {}

  @Override
  public void windowClosing(WindowEvent arg0) {
    // Only OK exits, via System.exit(0) with no saving; Cancel or closing the dialog keeps the
    // window open.
    int answer = JOptionPane.showConfirmDialog(this.frame, "All current changes will be lost.", "Really quit?", JOptionPane.OK_CANCEL_OPTION);
    if (answer == JOptionPane.OK_OPTION) {
      System.exit(0);
    }
  }

  @Override
  public void windowDeactivated(WindowEvent arg0) {}

  @Override
  public void windowDeiconified(WindowEvent arg0) {}

  @Override
  public void windowIconified(WindowEvent arg0) {}

  @Override
  public void windowOpened(WindowEvent arg0) {}

  public static void main(String[] args) {
    try {
      // Any exception from start() is only printed.
      new OptionApplication().start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
