package webtool.browsercontroller;

import com.ellelia.file.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// CHECKSTYLE OFF: LineLength,JavadocMethod
/*
 * NOTE: This is not a test harness. This class prefixes the function and variable names declared in the
 * supplied js files with _wk_ (or _WK_ for upper case names). Upon running, the converted js files will be
 * generated in place of the original js files.
 */
public class VariableNameConverter {
    /**
     * The scripts are looked up in a "commonscripts" directory beside this class file and are
     * overwritten in place.
     */
    private static String[] fileNames = { "dom.js", "misc.js", "xmltoken.js", "xpath.js" };

    /**
     * Captures the leading word characters, which must be followed by at least one non-word
     * character. A bare "var x" with nothing after the name does not match.
     */
    private static final String variablePattern = "^(\\w+)\\W+.*";

    public static void convertFiles() {
        System.out.println("Reading files");

        // Read all of the files into memory and then! Convert.
        Map<File, String> files = new HashMap<File, String>();
        // Every file is read before any renaming, so a name declared in one file is also renamed
        // where the other files use it. If a read fails, the remaining files are skipped, but the
        // files already read are still converted and written.
        try {
            for (String fileName : fileNames) {
                File file = getFile(fileName);
                files.put(file, FileUtil.getContents(file));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        System.out.println("Converting files");
        // Convert the files
        for (Map.Entry<File, String> file : files.entrySet()) {
            // The map values are replaced while converting. Later files are therefore scanned with
            // the renames from earlier files already applied.
            convertFile(file.getKey(), files);
        }

        System.out.println("Writing files");
        // Write everything back out again
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            for (Map.Entry<File, String> file : files.entrySet()) {
                // FileWriter truncates the original file and writes with the platform default
                // encoding.
                fileWriter = new FileWriter(file.getKey());
                writer = new BufferedWriter(fileWriter);
                writer.write(file.getValue());

                writer.flush();
                writer.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    private static File getFile(final String fileName) {
        File classFile = FileUtil.findClassFile(VariableNameConverter.class);
        if (classFile == null) {
            classFile = FileUtil.findClassFile2(VariableNameConverter.class);
        }
        return new File(classFile.getParentFile(), "commonscripts" + File.separator + fileName);
    }

    private static void convertFile(File fileToConvert, Map<File, String> files) {
        System.out.println("Converting: " + fileToConvert.getAbsolutePath());
        String fileContent = files.get(fileToConvert);

        StringReader stringReader = null;
        BufferedReader reader = null;
        try {
            stringReader = new StringReader(fileContent);
            reader = new BufferedReader(stringReader);

            String currentLine = reader.readLine();
            while (currentLine != null) {
                convertLine(currentLine, files);
                currentLine = reader.readLine();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (stringReader != null) {
                stringReader.close();
            }
        }
    }

    // Converts the name declared by a line starting with "function" or "var"
    private static void convertLine(String line, Map<File, String> files) {
        boolean hasVariable = false;

        // Only declarations that start at the very beginning of the line are found. Indented ones
        // are left alone.
        if (line.matches("function\\s.*")) {
            hasVariable = true;
            line = line.substring("function".length()).trim();
        } else if (line.matches("var\\s.*")) {
            hasVariable = true;
            line = line.substring("var".length()).trim();
        }
        if (hasVariable) {
            String variableName = getVariableName(line);
            if (variableName != null) {
                convertVariable(variableName, files);
            }
        }
    }

    private static String getVariableName(String line) {
        String name = null;

        Pattern p = Pattern.compile(variablePattern);
        Matcher m = p.matcher(line);
        if (m.matches()) {
            String possibleName = m.group(1);
            // Names already carrying the prefix, in either case, are skipped, so running the
            // converter twice does not prefix a name twice.
            if (!possibleName.toLowerCase().startsWith("_wk_")) {
                name = possibleName;
            }
        }

        return name;
    }

    private static String getPrefix(String variable) {
        String prefix = "_wk_";
        // An all-upper-case name such as "MAX" becomes "_WK_MAX", and "max" becomes "_wk_max".
        // Names with no letters also equal their upper case and get "_WK_".
        if (variable.toUpperCase().equals(variable)) {
            prefix = "_WK_";
        }
        return prefix;
    }

    private static void convertVariable(String variable, Map<File, String> files) {
        System.out.println("Converting variable: " + variable);

        String prefix = getPrefix(variable);

        // Replace all of the instances of the name in every file
        String replacementPattern = "(\\W|^)" + variable + "(?!\\w)";
        // Group 1 keeps the character before the name; the character after it is only checked,
        // not consumed. For example, "x = foo(1)" becomes "x = _wk_foo(1)".
        Pattern p = Pattern.compile(replacementPattern);
        for (Map.Entry<File, String> entry : files.entrySet()) {
            StringBuffer result = new StringBuffer();

            Matcher matcher = p.matcher(entry.getValue());
            while (matcher.find()) {
                String replacement = matcher.group(1) + prefix + variable;
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            }

            // Copies everything after the last match; without it the end of each file would be
            // lost.
            matcher.appendTail(result);
            entry.setValue(result.toString());
        }
    }

    public static void main(String[] args) {
        convertFiles();
    }
}
