/*
 * Immutable holder tying a generated source file to the class file expected beside it and the
 * exact source text written into it.
 */
package com.gartatra;

import java.io.File;

public final class DynaFile {

    private final File javaF;
    private final File classF;
    private final String source;

    public DynaFile(File javaF, File classF, String source) {
        this.javaF = javaF;
        this.classF = classF;
        this.source = source;
    }

    public File getJavaF() {
        return javaF;
    }

    public File getClassF() {
        return classF;
    }

    public String getSource() {
        return source;
    }

}
