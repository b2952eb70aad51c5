/*
 * Generates a DynaFile from an expression and checks the written source file, its embedded
 * assignment and that the system Java compiler accepts it.
 */
package com.gartatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynaClassTest {

    /**
     * A fresh folder per test receives the compiled class files and is deleted afterward.
     */
    @Rule
    public TemporaryFolder classes = new TemporaryFolder();

    @Test
    public void writesACompilableClassThatEmbedsTheText() throws Exception {
        DynaFile dyna = DynaClass.generateDynaFile("System.getProperty(\"java.home\")", null);

        assertEquals(new File(System.getProperty("java.io.tmpdir"), "DynaClass.java"), dyna.getJavaF());
        assertEquals(dyna.getSource(), new String(Files.readAllBytes(dyna.getJavaF().toPath())));
        assertTrue(dyna.getSource().contains("class DynaClass {"));
        assertTrue(dyna.getSource().contains("ret = System.getProperty(\"java.home\");"));
        // A zero exit status means compilation succeeded; -d keeps the class output inside the
        // temporary folder.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getRoot().getPath(), dyna.getJavaF().getPath()));
    }

}
