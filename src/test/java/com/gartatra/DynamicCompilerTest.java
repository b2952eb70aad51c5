/*
 * Checks that DynamicCompiler returns expression values, leaves no generated XXX files beside its
 * own code, and rejects uncompilable text.
 */
package com.gartatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class DynamicCompilerTest {

	@Test
	public void expressionReturnsItsValueAndItsFilesAreDeleted() throws Exception {
		assertEquals(Integer.valueOf(42), DynamicCompiler.run("6 * 7", null));
		// A second call with different text must give a new value, not the first call's result.
		assertEquals(Integer.valueOf(2), DynamicCompiler.run("1 + 1", null));

		// Location DynamicCompiler was loaded from; no XXX source or class file may remain there.
		File codeSource = new File(DynamicCompiler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		assertFalse(new File(codeSource, "XXX.java").exists());
		assertFalse(new File(codeSource, "XXX.class").exists());
	}

	@Test
	public void textThatCompilesInNeitherFormThrows() {
		try{
			DynamicCompiler.run("this is not Java", null);
			fail();
		}catch(RuntimeException e){
			assertTrue(e.getMessage(), e.getMessage().contains("Compilation Failed"));
		}
	}

}
