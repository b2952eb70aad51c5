/*
 * Runs a statement and an expression through DynamicCompiler2 and checks their results.
 */
package com.gartatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class DynamicCompiler2Test {

	@Test
	public void statementRunsAndReturnsNull() {
		// A statement with no value yields null; renaming the current thread proves it ran in this
		// thread.
		assertNull(DynamicCompiler2.run("Thread.currentThread().setName(\"evaluated\")", null));

		assertEquals("evaluated", Thread.currentThread().getName());
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "XXX.java").exists());
		assertEquals(Integer.valueOf(42), DynamicCompiler2.run("6 * 7", null));
	}

}
