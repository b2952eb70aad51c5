package com.gartatra;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class DynamicCompiler {

	/**
	 * The generated class has no package declaration, so run loads it by this bare name.
	 */
	private static final String RT_CLASSNAME = "XXX";
	
	// javac (and ToolProvider on JDK 8) finds the JDK through java.home: -Dcompiler.java.home sets it, else the JVM's own stays
	static {
		System.setProperty("java.home", System.getProperty("compiler.java.home", System.getProperty("java.home")));
	}
	
	/**
	 * Source and class are written into this class's code-source location. A new loader over that
	 * location, whose parent is this class's loader's parent, loads each call's own class. The
	 * static main is invoked without an instance.
	 */
	public static Object run(String toBeEmbedded, String[] args){
		Object run = null;
		File[] outputFiles = null;
		try{
			outputFiles = createSourceAndCompile(toBeEmbedded, null);
			ClassLoader cl = new URLClassLoader(new URL[]{DynamicCompiler.class.getProtectionDomain().getCodeSource().getLocation()}, DynamicCompiler.class.getClassLoader().getParent());
			Method m = cl.loadClass(RT_CLASSNAME).getDeclaredMethod("main");
			run = m.invoke(null);
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			// outputFiles stays null when generation threw. cleanTemp then returns early.
			// Otherwise both files are removed even after a failure.
			cleanTemp(outputFiles);
		}
				
		return run;
	}
	
	private static void cleanTemp(File[] files) {
		if(files == null || files.length <= 0){
			return;
		}
		
		for(File f: files){
			f.delete();
		}
	}

	private static File[] createSourceAndCompile(String toBeEmbedded, Integer trials){
		String sourceCode = generateSourceCode(toBeEmbedded, trials);
		// getPath() of the code-source URL. The generated files are joined to it with the platform's separator.
		String thisFileLoc = DynamicCompiler.class.getProtectionDomain().getCodeSource().getLocation().getPath();

		File javaF = new File(new StringBuilder(thisFileLoc).append(File.separator).append(RT_CLASSNAME).append(".java").toString());
		File classF = new File(new StringBuilder(thisFileLoc).append(File.separator).append(RT_CLASSNAME).append(".class").toString());

		try(FileOutputStream ff = new FileOutputStream(javaF);){
			ff.write(sourceCode.getBytes());
			ff.flush();
		}catch(Exception e){
			throw new RuntimeException(e);
		}

		JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
		StandardJavaFileManager sjfm = jc.getStandardFileManager(null, null, null);

		Iterable<? extends JavaFileObject> compilationUnits = sjfm.getJavaFileObjectsFromFiles(Arrays.asList(javaF));
		boolean isCompiled = false;
		try{
			isCompiled = jc.getTask(null, sjfm, null, null, null, compilationUnits).call();
			sjfm.close();
		}catch(Exception e){
			// Recursion goes at most one level deep: the retry passes trials 1, which embeds the
			// text as a statement and throws on a second failure. The retry's files are returned.
			if(trials != null && trials == Constants.TO_BE_EMBEDDED){
				throw new RuntimeException(e);
			}else{
				return createSourceAndCompile(toBeEmbedded,Constants.TO_BE_EMBEDDED);
			}
		}
		
		if(!isCompiled){
			System.err.println(new StringBuilder("Error Source Code : \n ").append(sourceCode).toString());
			if(trials != null && trials == Constants.TO_BE_EMBEDDED){			
				cleanTemp(new File[]{javaF, classF});
				throw new RuntimeException(new Exception(new StringBuilder("Compilation Failed ...Source Code : \n").append(sourceCode).toString()));
			}else{
				createSourceAndCompile(toBeEmbedded,Constants.TO_BE_EMBEDDED);
			}
		}else{
			System.out.println(new StringBuilder("Source Code : \n ").append(sourceCode).toString());
		}
			
		return new File[]{javaF, classF};
	}
	
	private static String generateSourceCode(String toBeEmbedded, Integer trials){
		StringBuffer sourceCode = new StringBuffer()
									.append("public abstract class ")
									.append(RT_CLASSNAME)
										.append(" {\n")
									.append("\tpublic static Object main() {\n")
										.append("\t\tObject ret = null;\n");
									if(trials != null && trials == Constants.TO_BE_EMBEDDED){
										sourceCode.append(toBeEmbedded).append(";\n");
									}else{
										sourceCode.append("\t\tret = ").append(toBeEmbedded).append(";\n");
									}
										sourceCode.append("\t\treturn ret;\n")
									.append("\t}\n")
									.append("}\n");
				
		return sourceCode.toString();
	}
	
	/**
	 * Prints the value of the embedded expression "System.getProperties()".
	 */
	public static void main(String[] args){
		String line = "System.getProperties()";
		try{
			System.out.println(run(line, args));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
