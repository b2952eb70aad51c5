/*
 * Builds Java source for an abstract class whose static no-argument main returns an Object, writes
 * it into the JVM temp directory, and returns a DynaFile holding the written .java file, the
 * .class path beside it and the source text. The Class overload reduces the class to its simple
 * name and delegates to the String overload. cleanTemp deletes the files once a caller is done.
 */
package com.gartatra;

import java.io.File;
import java.io.FileOutputStream;

public final class CompilerUtil {

    public static DynaFile generateSourceCodeFiles(String className, String toBeEmbedded, Integer trials) {
        String sourceCode = generateSourceCode(className, toBeEmbedded, trials);
        String tempFileLoc = System.getProperty("java.io.tmpdir");
        // Both paths sit flat in java.io.tmpdir, so two calls with the same class name write to
        // the same files; the .class file is only named here, not created.
        File javaF = new File(tempFileLoc, new StringBuilder(className).append(".java").toString());
        File classF = new File(tempFileLoc, new StringBuilder(className).append(".class").toString());

        try (FileOutputStream ff = new FileOutputStream(javaF);) {
            // getBytes() uses the platform default charset; any IO failure is rethrown unchecked.
            ff.write(sourceCode.getBytes());
            ff.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return new DynaFile(javaF, classF, sourceCode);
    }

    private static String generateSourceCode(String className, String toBeEmbedded, Integer trials) {
        StringBuffer sourceCode = new StringBuffer()
                .append("public abstract class ")
                .append(className)
                .append(" {\n")
                .append("\tpublic static Object main() {\n")
                .append("\t\tObject ret = null;\n");

        // trials equal to 1 pastes the text as a bare statement, leaving ret null unless the text
        // assigns it; null or any other value makes it the right side of an assignment, e.g.
        // System.getProperty("java.home") becomes ret = System.getProperty("java.home");.
        if (trials != null && trials == Constants.TO_BE_EMBEDDED) {
            sourceCode.append(toBeEmbedded).append(";\n");
        } else {
            sourceCode.append("\t\tret = ").append(toBeEmbedded).append(";\n");
        }

        sourceCode.append("\t\treturn ret;\n")
                .append("\t}\n")
                .append("}\n");

        return sourceCode.toString();
    }

    public static DynaFile generateSourceCodeFiles(Class<? extends DynaClass> dynaClass, String toBeEmbedded, Integer trials) {
        String sourceCode = generateSourceCode(dynaClass, toBeEmbedded, trials);
        String tempFileLoc = System.getProperty("java.io.tmpdir");
        File javaF = new File(tempFileLoc, new StringBuilder(dynaClass.getSimpleName()).append(".java").toString());
        File classF = new File(tempFileLoc, new StringBuilder(dynaClass.getSimpleName()).append(".class").toString());

        try (FileOutputStream ff = new FileOutputStream(javaF);) {
            ff.write(sourceCode.getBytes());
            ff.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return new DynaFile(javaF, classF, sourceCode);
    }

    private static String generateSourceCode(Class<? extends DynaClass> dynaClass, String toBeEmbedded, Integer trials) {
        StringBuilder location = new StringBuilder(dynaClass.getProtectionDomain().getCodeSource().getLocation().toExternalForm());
        dynaClass.getClassLoader().getResourceAsStream(location.toString());

        // Only the simple name is kept, so the generated class has no package statement.
        StringBuffer sourceCode = new StringBuffer(generateSourceCode(dynaClass.getSimpleName(), toBeEmbedded, trials));

        return sourceCode.toString();
    }

    public static void cleanTemp(File... files) {
        // A null or empty array does nothing; delete results are ignored.
        if (files == null || files.length <= 0) {
            return;
        }

        for (File f : files) {
            f.delete();
        }
    }

}
