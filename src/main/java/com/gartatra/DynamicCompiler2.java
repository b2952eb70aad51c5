/*
 * Compiles a Java expression or statement into a throwaway class named XXX and returns what its
 * static main returns. run gets a DynaFile in the temp directory from createSourceAndCompile,
 * loads XXX through a fresh URLClassLoader over that directory, invokes main reflectively and
 * deletes both files. Compilation first treats the text as the value of ret, then retries once
 * with trials 1 as a statement.
 */
package com.gartatra;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

public class DynamicCompiler2 {

	private static final String RT_CLASSNAME = "XXX";
	
	// javac (and ToolProvider on JDK 8) finds the JDK through java.home: -Dcompiler.java.home sets it, else the JVM's own stays
	static {
		System.setProperty("java.home", System.getProperty("compiler.java.home", System.getProperty("java.home")));
	}
	
	public static Object run(String toBeEmbedded, String[] args){
		Object run = null;
		DynaFile dyna = null;
		try{
			dyna = createSourceAndCompile(toBeEmbedded, null);
			// The loader's one URL is the temp directory holding XXX.class, with this class's
			// loader as parent for everything else the generated code references.
			ClassLoader cl = new URLClassLoader(new URL[]{dyna.getJavaF().getParentFile().toURI().toURL()}, DynamicCompiler2.class.getClassLoader());
			Method m = cl.loadClass(RT_CLASSNAME).getDeclaredMethod("main");
			// main is static, so invoke takes a null receiver; an exception from the embedded code
			// is wrapped in a RuntimeException.
			run = m.invoke(null);
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			// dyna is null when generation or compilation threw. A failed compilation has deleted its files.
			if(dyna != null){
				CompilerUtil.cleanTemp(dyna.getJavaF(), dyna.getClassF());
			}
		}
				
		return run;
	}

	private static DynaFile createSourceAndCompile(String toBeEmbedded, Integer trials){
		boolean isCompiled = false;
		DynaFile dyna = CompilerUtil.generateSourceCodeFiles(RT_CLASSNAME, toBeEmbedded, trials);

		try{
			JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
			StandardJavaFileManager sjfm = jc.getStandardFileManager(null, null, null);
			// The compiler's class path is replaced by this single jar entry.
			sjfm.setLocation(StandardLocation.CLASS_PATH, Arrays.asList(new File("path/to/ParentProject.jar")));

			Iterable<? extends JavaFileObject> compilationUnits = sjfm.getJavaFileObjectsFromFiles(Arrays.asList(dyna.getJavaF()));
			// With no output location set, javac writes XXX.class beside its source, which is
			// where the loader looks; null writer and listener send diagnostics to System.err.
			isCompiled = jc.getTask(null, sjfm, null, null, null, compilationUnits).call();
			sjfm.close();
		}catch(Exception e){
			// Retries once with trials 1, the bare-statement form. A failure on that attempt
			// throws. The retry's DynaFile is returned.
			if(trials != null && trials == Constants.TO_BE_EMBEDDED){
				throw new RuntimeException(e);
			}else{
				return createSourceAndCompile(toBeEmbedded,Constants.TO_BE_EMBEDDED);
			}
		}
		
		// A false result from call() means source errors rather than an exception; with trials
		// already 1 the files are deleted and the source text is thrown.
		if(!isCompiled){
			System.err.println(new StringBuilder("Error Source Code : \n ").append(dyna.getSource()).toString());
			if(trials != null && trials == Constants.TO_BE_EMBEDDED){			
				CompilerUtil.cleanTemp(dyna.getJavaF(), dyna.getClassF());
				throw new RuntimeException(new Exception(new StringBuilder("Compilation Failed ...Source Code : \n").append(dyna.getSource()).toString()));
			}else{
				createSourceAndCompile(toBeEmbedded,Constants.TO_BE_EMBEDDED);
			}
		}else{
			System.out.println(new StringBuilder("Source Code : \n ").append(dyna.getSource()).toString());
		}
			
		return dyna;
	}
	public static void main(String[] args){
		String line = "System.getProperties()";
		try{
			System.out.println(run(line, args));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
