/*
 * Writes formatted log entries into the first file of a rotation list. Before each write, if that
 * file has reached the byte threshold, every file's content moves one place down the list and the
 * first file is emptied. In append-top mode each entry is prepended by rewriting the whole file,
 * and contentHash keeps the content last written, so files are not reread on every call. The
 * output is configured either directly or from the "logger.<n>" config entries.
 */
package de.valnelio.azatothbasic.implementations.log.output;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.implementations.log.formatter.SimpleTextLogFormatter;
import de.valnelio.azatothbasic.log.LogFormatter;
import de.valnelio.azatothbasic.log.LogOutput;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileLogOutput implements LogOutput {

    private static final String SOURCE = "LOG";
    private LogFormatter formatter;
    /**
     * Index 0 is the live file, and higher indexes hold older content; on rotation the last file's
     * previous content is overwritten.
     */
    private List<File> fileLoop;
    /**
     * Caches per file the content this object last wrote; only the append-top path reads it. It is
     * cleared on rotation, and an entry is removed after a failed write, so the next write rereads
     * the file.
     */
    private Map<File, String> contentHash;
    private boolean appendTop;
    private boolean enforceLogFormat;
    private Severity minSeverity;
    /**
     * Compared with File.length of the live file; the config default is 100000000 bytes.
     */
    private long newFileByteSizeThreshold;

    public FileLogOutput(LogFormatter formatter, List<File> fileLoop, Severity minSeverity, long newFileByteSizeThreshold, boolean appendTop, boolean enforceLogFormat) {
        // A null or empty file list is rejected, because log always writes to index 0.
        if (fileLoop != null && !fileLoop.isEmpty()) {
            this.formatter = formatter;
            this.fileLoop = fileLoop;
            this.enforceLogFormat = enforceLogFormat;
            this.appendTop = appendTop;
            this.minSeverity = minSeverity;
            this.newFileByteSizeThreshold = newFileByteSizeThreshold;
            contentHash = new HashMap<>();
        } else {
            throw new IllegalArgumentException("can't log into files if none are given.");
        }
    }


    public FileLogOutput(final int number) {
        final String prefix = "logger." + number;
        this.formatter = new SimpleTextLogFormatter(Config.get(prefix, "format", SOURCE, "$<date(yy-MM-dd HH:mm:ss)> - $<severity> - $<hierarchy> - $<text>"));
        // "fileLoop" is a comma-separated list, so "a.log,b.log" gives live file a.log and one
        // older file.
        final List<String> filenames = ListToolkit.convertToList(Config.get(prefix, "fileLoop", SOURCE, "log.txt"), ",", true);
        this.fileLoop = new ArrayList<>();
        for (String filename : filenames) {
            fileLoop.add(new File(filename));
        }
        // Defaults: enforceLogFormat on, appendTop off.
        this.enforceLogFormat = StringToolkit.isTrue(Config.get(prefix, "enforceLogFormat", SOURCE, "true"));
        this.appendTop = StringToolkit.isTrue(Config.get(prefix, "appendTop", SOURCE, "false"));
        try {
            this.minSeverity = Severity.valueOf(Config.get(prefix, "minSeverity", SOURCE, "DEBUG"));
        } catch (Exception e) {
            minSeverity = Severity.DEBUG;
        }
        newFileByteSizeThreshold = Config.getLong(prefix, "newFileByteSizeThreshold", SOURCE, 100000000L);
        contentHash = new HashMap<>();
    }

    @Override
    public boolean isLogged(final Severity severity, final List<String> classHierarchy, final Thread parentThread) {
        if (severity.getWeight() >= minSeverity.getWeight()) {
            return true;
        }
        return false;
    }

    @Override
    public void log(final String text, final Severity severity, final List<String> classHierarchy, final Thread parentThread) {
        // Rotation is checked before writing, so the entry that pushes the file past the threshold
        // stays in it, and the next call rotates.
        kansasFileShuffle();
        String toLog = formatter.format(text, severity, classHierarchy, parentThread);
        toLog = toLog.trim();
        if (enforceLogFormat) {
            toLog = StringToolkit.insertLinePrefix(toLog, "\t", false);
        }
        write(fileLoop.get(0), toLog);
    }

    private void write(final File f, final String toLog) {
        if (appendTop) {
            final String content;
            // The file is read only when nothing is cached, then the new content is the entry, a
            // newline and the old content.
            if (contentHash.containsKey(f)) {
                content = contentHash.get(f);
            } else {
                content = FileToolkit.readFile(f);
            }
            final String newContent = StringToolkit.implode(toLog, "\n", content);
            try {
                FileToolkit.writeStringToFile(f, newContent, false);
                // The cache is updated only after a successful write; a failure drops the entry so
                // the disk content is read again.
                contentHash.put(f, newContent);
            } catch (IOException e) {
                contentHash.remove(f);
                System.err.println("can't write log file " + f + ": " + e.getMessage());
            }
        } else {
            try {
                // Each entry is preceded by a newline, so a new file starts with an empty line.
                FileToolkit.writeStringToFile(f, "\n" + toLog, true);
            } catch (IOException e) {
                System.err.println("can't write log file " + f + ": " + e.getMessage());
            }

        }
    }

    /**
     * Runs only when the live file has reached the threshold; File.length gives 0 for a missing
     * file, so a missing file never triggers rotation. With files [a, b, c], b is copied into c,
     * then a into b, then a is emptied. Going backwards reads each file before it is overwritten,
     * and with a single file only the emptying happens.
     */
    private void kansasFileShuffle() {
        /*
         * perform file shuffle if threshold is reached
         */
        if (fileLoop.get(0).length() >= newFileByteSizeThreshold) {
            // Every file is about to change, so cached contents would be stale.
            contentHash.clear();
            File writeTo;
            String content;
            for (int i = fileLoop.size() - 1; i > 0; i--) {
                content = FileToolkit.readFile(fileLoop.get(i - 1));
                try {
                    writeTo = fileLoop.get(i);
                    FileToolkit.writeStringToFile(writeTo, content, false);
                    contentHash.put(writeTo, content);
                } catch (IOException e) {
                    // Stop rotating so the remaining files, including the first, keep their content.
                    contentHash.remove(fileLoop.get(i));
                    System.err.println("can't rotate log file " + fileLoop.get(i) + ": " + e.getMessage());
                    return;
                }
            }
            writeTo = fileLoop.get(0);
            try {
                FileToolkit.writeStringToFile(writeTo, "", false);
                // The cache records the empty content only after the truncation succeeded.
                contentHash.put(writeTo, "");
            } catch (IOException e) {

            }
        }
    }

    @Override
    public void setMinimumSeverity(final Severity severity) {
        this.minSeverity = severity;
    }
}
